package torrelix.util;

import unannoy.util.ArgCheck;

/**
 * We get this one a lot; might as well point out
 * that the node is perhaps unqualified <I>or</I>
 * an insufficient namespace declaration is
 * in effect.
 *
 * This class provides the static messages that are
 * used in cases whenever we want someone to know
 * that a namespace prefix has not been defined.
 * (Namespace prefix, not URN, because URN can be
 * absent for the default namespace and still be
 * defined.)
 */
public class NsPrefixUnresolvedException extends IllegalArgumentException {

    public NsPrefixUnresolvedException(String location, String prefix,
                                       String qName) {
        // The location is placed here; the prefix and qName part is built without one.
        super(ArgCheck.beginMessage(location) +
      nsPrefixUnresolved(prefix, qName));
    }
    public static String nsPrefixUnresolved (String location, String prefix,
                                       String qName) {
        // A null qName leaves out the node clause.
        String qNameString = (qName == null)? "" :
                                ", seen in node '" +
                                qName + "'," ;
        // An empty prefix is reported as the default namespace, while a null prefix is printed as
        // 'null'.
        String prefixString = ("".equals(prefix))? "the default namespace " :
                             " the namespace prefix '" + prefix + "' " ;
        return ArgCheck.beginMessage(location) + prefixString + qNameString +
            " could not be resolved" ;
    }
    public static String nsPrefixUnresolved (String prefix, String qName) {
        return nsPrefixUnresolved (null, prefix, qName) ;
    } // static String nsPrefixUnresolved (String prefix, String qName)
    public static String nsPrefixUnresolved (String prefix) {
        return nsPrefixUnresolved (null, prefix, null) ;
    } // static String nsPrefixUnresolved (String prefix)
}

/*
 * Static helpers that split and join prefixed XML names at the first colon; SpecificXMLWriter and
 * DocumentHandlerWrapper use them to build qualified names.
 */
package torrelix.likeoldsax;

import unannoy.util.ArgCheck;
import unannoy.util.Str;

public class NamespaceIron implements LikeOldSAXConstants{
    public static String toNcName(String localName, String qName) {
        return (Str.nullOrEmpty(localName))?
               getLocalName(qName)            :
               localName;
    }
    /**
     * A null or empty prefix returns localName unchanged; toQName("xmlns", "a") gives "xmlns:a".
     */
    public static String toQName(String prefix, String localName) {
        return (prefix != null && !"".equals(prefix))?
               prefix + ":" + localName               :
               localName;
    }
    public static boolean isQName(String name) {
        ArgCheck.notNull("QName#isQName", "name", name);
        if (name.indexOf(":") != -1) {
            return true;
        } else {
            return false;
        } // if
    }
    public static String getLocalName(String qName) {
        ArgCheck.notNull("QName#getLocalName", "qName", qName);
        // Splits at the first colon, so "a:b:c" has prefix "a" and local name "b:c"; with no colon
        // the prefix is "".
        int delimeter = qName.indexOf(":");
        return (delimeter < 0)         ?
               qName                   :
               qName.substring(delimeter + 1);
    }
    public static String getPrefix(String qName) {
        ArgCheck.notNull("QName#getPrefix", "qName", qName);
        int delimeter = qName.indexOf(":");
        return (delimeter < 0)         ?
               ""                      :
               qName.substring(0, delimeter);
    }

}

package torrelix.util;

/**
 * Builds one-line descriptions of element events for debug output.
 */
public class ContentHandlerDebug {
    public static String element (String location, String nsURI, String localName, String qName) {
        // For example, "X start", "urn:a", "b" and "p:b" give "X start: u[urn:a]  l[b]  q[p:b]";
        // note the doubled spaces. Null values print as "null".
        return location + ":" +
                           " u[" + nsURI + "] "     +
                           " l[" + localName + "] " +
                           " q[" + qName     + "]"  ;
    } // static String element (String location, String nsURI, String localName, String qName)

    public static String startElement (String location, String nsURI, String localName, String qName) {
        return element (location + " start", nsURI, localName, qName) ;
    } // static String startElement (String location, String nsURI, String localName, String qName)

    public static String endElement (String location, String nsURI, String localName, String qName) {
        return element (location + " end", nsURI, localName, qName) ;
    } // static String endElement (String location, String nsURI, String localName, String qName)

    /**
     * Uses the fully qualified class name; a null class throws NullPointerException.
     */
    public static String startElement (Class location, String nsURI, String localName, String qName) {
        return startElement (location.getName(), nsURI, localName, qName) ;
    } // static String startElement (Class location, String nsURI, String localName, String qName)

    public static String endElement (Class location, String nsURI, String localName, String qName) {
        return endElement (location.getName(), nsURI, localName, qName) ;
    } // static String endElement (Class location, String nsURI, String localName, String qName)

    /**
     * Writes to System.out, not to a logger.
     */
    public static void printStartElement (Class location, String nsURI, String localName, String qName) {
        System.out.println (startElement (location, nsURI, localName, qName)) ;
    } // static void printStartElement (Class location, String nsURI, String localName, String qName)

    public static void printEndElement (Class location, String nsURI, String localName, String qName) {
        System.out.println (endElement (location, nsURI, localName, qName)) ;

    } // static void printEndElement (Class location, String nsURI, String localName, String qName)
}

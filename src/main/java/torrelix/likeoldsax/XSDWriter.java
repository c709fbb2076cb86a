package torrelix.likeoldsax;

import java.io.Writer;

import org.xml.sax.ContentHandler;

/**
 * Locks the element namespace to XML Schema. The one-argument constructors use the "xsd" prefix.
 */
public class XSDWriter extends SpecificXMLWriter {

    /**
     *
     * @param handler ContentHandler to which to write events
     */
    public XSDWriter(ContentHandler handler) {
        super(handler, XSD_NAMESPACE, XSD_NAMESPACE_PREFIX);
    }

    /**
     *
     * @param writer Writer to which to write XML
     */
    public XSDWriter(Writer writer) {
        super(writer, XSD_NAMESPACE, XSD_NAMESPACE_PREFIX);
    }

    /**
     *
     * @param handler ContentHandler to which to write events
     * @param prefix Namespace prefix for that URN
     */
    public XSDWriter(ContentHandler handler, String prefix) {
        // A null or empty prefix puts XML Schema elements in the default namespace.
        super(handler, XSD_NAMESPACE, prefix);
    }

    /**
     *
     * @param writer Writer to which to write XML
     * @param prefix Namespace prefix; the namespace URN for XSD is locked in
     */
    public XSDWriter(Writer writer, String prefix) {
        super(writer, XSD_NAMESPACE, prefix);
    }

    public static final String XSD_NAMESPACE_PREFIX = "xsd";
    public static final String XSD_NAMESPACE =
        "http://www.w3.org/2001/XMLSchema";
}

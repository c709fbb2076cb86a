package torrelix.likeoldsax;

import org.xml.sax.ContentHandler;

/**
 * Exposes only the ContentHandler constructor; the superclass's prefix and URI checks still apply.
 */
public class SpecificContentHandler extends SpecificXMLWriter {

    /**
     *
     * @param handler ContentHandler to which to write events
     * @param namespaceURI NamespaceURI assumed for all
     * unqualified element names
     * @param prefix Namespace prefix for that URI
     */
    public SpecificContentHandler(ContentHandler handler,
                                  String namespaceURI, String prefix) {
        super(handler, namespaceURI, prefix);
    }
}

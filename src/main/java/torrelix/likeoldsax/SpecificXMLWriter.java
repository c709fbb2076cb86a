/*
 * Fronts another ContentHandler, or a com.megginson.sax XMLWriter around a Writer, with one fixed
 * namespace URI and prefix. The standard ContentHandler methods pass events through unchanged,
 * with no checks. The extra overloads take an unqualified local name, reject any name containing a
 * colon, and fill in the fixed URI and a qualified name built from the prefix before calling those
 * same pass-through methods. Callers must still pair each start with an end of the same local
 * name.
 */
package torrelix.likeoldsax;

import com.megginson.sax.XMLWriter;

import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * A fa&ccedil;ade class for com.megginson.sax.XMLWriter that
 * locks in the major namespace we care about and verifies that
 * we're not trying to do something someone living in the
 * world of unqualified names in java shouldn't necessarily
 * have to think about.
 */
public class SpecificXMLWriter implements ContentHandler {

    /**
     *
     * @param handler ContentHandler to which to write events
     * @param namespaceURI NamespaceURI assumed for all
     * unqualified element names
     * @param prefix Namespace prefix for that URI
     * (the default namespace will be assumed if there is no specified
     * prefix.)
     */
    public SpecificXMLWriter(ContentHandler handler, String namespaceURI,
                             String prefix) {
        // Fields are set before validation, but a failed check throws from the constructor, so no
        // half-checked instance is returned.
        _hasPrefix = (prefix != null) && (prefix.length() > 0);
        _namespaceURI = namespaceURI;
        _prefix = prefix;
        _handler = handler;
        // A nonempty prefix needs a URI to bind to; a null or empty prefix is accepted with any
        // URI, including none.
        if (((namespaceURI == null) || (namespaceURI.length() == 0)) &&
            _hasPrefix) {
            String error = "You can't have both a nonempty prefix " +
                           "and an empty namespaceURI";
            throw new IllegalArgumentException(error);
        }
        if (_handler == null) {
            String error = "You tried to construct me " +
                           "with a null ContentHandler";
            throw new IllegalArgumentException(error);
        } //if

    }

    public SpecificXMLWriter(Writer writer, String namespaceURI,
                             String prefix) {
        this(new XMLWriter(writer),
             namespaceURI,
             prefix);
    }

    // start ContentHandler
    public void startDocument()
    throws SAXException {
        _handler.startDocument();
    }
    public void endDocument()
    throws SAXException {
        _handler.endDocument();
    }
    public void startElement(String uri,
                             String localName,
                             String qName,
                             Attributes atts)
    throws SAXException {
        _handler.startElement(uri, localName, qName, atts);
    }

    public void endElement(String uri,
                           String localName,
                           String qName)
    throws SAXException {
        _handler.endElement(uri, localName, qName);
    }
    public void characters(char[] ch, int start, int len)
    throws SAXException {
        _handler.characters(ch, start, len);
    }
    public void ignorableWhitespace(char[] ch, int start, int len)
    throws SAXException {
        _handler.ignorableWhitespace(ch, start, len);
    }
    public void processingInstruction(java.lang.String target,
                                      java.lang.String data)
    throws SAXException {
        _handler.processingInstruction(target, data);
    }
    public void setDocumentLocator(Locator locator) {
        _handler.setDocumentLocator(locator);
    }
    public void endPrefixMapping(String prefix)
    throws SAXException {
        _handler.endPrefixMapping(prefix);
    }
    public void startPrefixMapping(String prefix, String uri)
    throws SAXException {
        _handler.startPrefixMapping(prefix, uri);
    }
    public void skippedEntity(String name)
    throws SAXException {
        _handler.skippedEntity(name);
    }
    // end ContentHandler


    public void startElement(String localName)
    throws SAXException {
        startElement(localName, EMPTY_ATTS);
    }
    public void startElement(String localName,
                             Attributes atts)
    throws SAXException {
        // Example: prefix "xsd" and the XML Schema URI turn "element" into startElement(that URI,
        // "element", "xsd:element", atts).
        startElement(_namespaceURI, localName, toQName(localName), atts);
    }
    public void emptyElement(String localName)
    throws SAXException {
        emptyElement(localName, EMPTY_ATTS);
    }
    /**
     * Writes a start tag and its end tag with no content between them.
     */
    public void emptyElement(String localName, Attributes atts)
    throws SAXException {
        startElement(localName, atts);
        endElement(localName);
    }
    public void endElement(String localName)
    throws SAXException {
        // Rebuilds the qualified name the same way as startElement, so the same local name gives a
        // matching end tag.
        endElement(_namespaceURI, localName, toQName(localName));
    }
    /**
     * Attributes get an empty namespace URI and use the local name as their qualified name, so
     * they are not put in the writer's namespace; attrs must be a mutable AttributesImpl supplied
     * by the caller.
     */
    public void addAttribute(AttributesImpl attrs,
                             String localName,
                             String type,
                             String value)
    throws SAXException {
        attrs.addAttribute("", localName, localName, type, value);
    }

    /**
     * Colons are refused here so the prefix is never doubled, as "xsd:a" would otherwise become
     * "xsd:xsd:a".
     */
    private String toQName(String localName) {
        if (NamespaceIron.isQName(localName)) {
            String error = "'localName' should not be qualified";
            throw new IllegalArgumentException(error);
        }
        return NamespaceIron.toQName(_prefix, localName);
    }
    /**
     * One empty attribute set per writer, shared by every call made without attributes; the shown
     * code never adds to it.
     */
    private final Attributes EMPTY_ATTS = new AttributesImpl();
    private final String EMPTY_STRING = "";

    private ContentHandler _handler;
    private String _namespaceURI;
    private String _prefix;
    private boolean _hasPrefix;
}

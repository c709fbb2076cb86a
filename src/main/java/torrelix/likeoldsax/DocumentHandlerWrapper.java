/*
 * Adapts SAX2 ContentHandler events to a SAX1 DocumentHandler, which sees only qualified names and
 * a flat attribute list, so namespace scope is rebuilt as xmlns attributes on each start tag. Two
 * namespace stacks run in step: _namespaces takes an element's declarations before the comparison
 * and _oldNamespaces only after it, so during the comparison it still holds the parent's scope.
 * Every startElement pushes both and every endElement pops both, so events must arrive properly
 * nested.
 */
package torrelix.likeoldsax;

import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributeListImpl;

public class DocumentHandlerWrapper implements ContentHandler, LikeOldSAXConstants{

    public DocumentHandlerWrapper(DocumentHandler handler){
        _handler = handler;
        _namespaces = new FriendlyNamespaceSupport();
        _oldNamespaces = new FriendlyNamespaceSupport();
    }

    public void startElement(String uri,
                             String localName,
                             String qName,
                             Attributes atts)
    throws SAXException {
        // note that we really only want to declare those attributes
        // that are new at this level
        _namespaces.pushContext();
        String prefix = _namespaces.declareNamespaces(uri, localName, qName);
        List attPrefixes = _namespaces.declareNamespaces(atts);
        int attLen = atts.getLength();
        // Attributes keep only their qualified name, type and value, because AttributeList has no
        // place for a URI or local name.
        AttributeListImpl attList = new AttributeListImpl();
        for (int i = 0; i < attLen; i++) {
            attList.addAttribute(atts.getQName(i),
                                 atts.getType(i),
                                 atts.getValue(i));
        } // for
        // A prefix gets an xmlns attribute only if its URI here differs from the one in the
        // parent's scope, so a child reusing its parent's mapping adds nothing.
        addNewPrefixes(prefix, attList);
        addNewPrefixes(attPrefixes, attList);
        // remember the old state of namespaces
        _oldNamespaces.pushContext();
        // This runs after addNewPrefixes so that the comparison above saw the parent's scope;
        // doing it first would make every prefix look unchanged.
        _oldNamespaces.declareNamespaces(uri, localName, qName);
        _oldNamespaces.declareNamespaces(atts);
        _handler.startElement(qName, attList);
    }
    public void endElement(String uri,
                           String localName,
                           String qName)
    throws SAXException {
        // Both stacks drop one level together, keeping them at the same depth for the next
        // sibling's comparison.
        _oldNamespaces.popContext();
        _namespaces.popContext();
        _handler.endElement(qName);
    }
    public void startDocument()
    throws SAXException {
        _handler.startDocument();
    }
    public void endDocument()
    throws SAXException {
        _handler.endDocument();
    }
    public void characters(char[] ch, int start, int len)
    throws SAXException {
        _handler.characters(ch, start, len);
    }
    public void ignorableWhitespace(char[] ch, int start, int len)
    throws SAXException {
        _handler.ignorableWhitespace(ch, start, len);
    }
    public void processingInstruction(String target, String data)
    throws SAXException {
        _handler.processingInstruction(target, data);
    }
    public void setDocumentLocator(Locator locator) {
        _handler.setDocumentLocator(locator);
    }
    /**
     * Prefix-mapping events are ignored; mappings are worked out in startElement through
     * declareNamespaces instead.
     */
    public void endPrefixMapping(String prefix)
    throws SAXException {
    }
    public void startPrefixMapping(String prefix, String uri)
    throws SAXException {
    }
    public void skippedEntity(String name)
    throws SAXException {
    }

    /**
     * Example: element "a:foo" in "urn:x" with no parent mapping for "a" gets xmlns:a="urn:x"; a
     * child "a:bar" in the same URI finds "urn:x" in the parent scope and gets nothing. A null or
     * empty prefix yields a plain xmlns attribute, and a prefix with no URI in the current scope
     * throws IllegalArgumentException.
     */
    private void addNewPrefixes(String prefix, AttributeListImpl atts) {
        String newURI = _namespaces.getURI(prefix);
        String oldURI = _oldNamespaces.getURI(prefix);
        if (newURI == null) {
            String error =
                "new prefix " + prefix + " was undeclared...";
            throw new IllegalArgumentException(error);
        }
        if (atts == null) {
            throw new IllegalArgumentException("null attributes");
        } // if
        if (oldURI == null ||
            !oldURI.equals(newURI)) {
            String attrName = (prefix == null || "".equals(prefix))?
                              "xmlns" : NamespaceIron.toQName("xmlns", prefix);
            atts.addAttribute(attrName, "CDATA", newURI);
        } // if
    }
    private void addNewPrefixes(List prefixes, AttributeListImpl atts) {
        Iterator i = prefixes.iterator();
        while (i.hasNext()) {
            Object next = i.next();
            // One non-String entry throws IllegalArgumentException, after earlier entries may
            // already have been added to atts.
            if (!(next instanceof String)) {
                String error = prefixes + " is not a list of String";
                throw new IllegalArgumentException(error);
            } // if
            addNewPrefixes((String) next, atts);
        } // while
    }
    private DocumentHandler _handler;
    private FriendlyNamespaceSupport _namespaces;
    private FriendlyNamespaceSupport _oldNamespaces;
}

package torrelix.util;

import com.megginson.sax.XMLWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.Text;

import org.apache.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import torrelix.likeoldsax.FriendlyNamespaceSupport;
import torrelix.likeoldsax.NamespaceIron;

import unannoy.util.ArgCheck;
import unannoy.util.Str;

/**
 * Static helpers converting between XML text, DOM nodes and SAAJ SOAP elements. One shared
 * SOAPFactory and one shared SAXParserFactory serve all calls.
 */
public class Soapkit
    implements SoapkitConstants {
    /**
     * Returns the <code>reader</code> (xml in string format) in SOAPElement
     * representation.
     *
     * @param reader containing the xml (in string-ish format) of which the SOAPElement
     *               representation is requested.
     *
     * @return SOAPElement representation of the <code>reader</code> xml
     *         as a single Element. The Document Element or rootElement to the
     *         SOAPElement hierarchy.
     *
     * @exception SAXException if there is a any errors parsing.
     * @exception IOException if there is a any errors reading.
     * @exception SOAPException if there is a SOAP related problem.
     *
     * <p>
     * <code>IllegalArgumentException</code> if reader is null.
     *
     * <p>
     * Preconditions: reader points to XML (in string-ish format)
     * <p>
     * Postconditions: A SOAPElement representation of the xml @reader
     * will be returned.
     */
    public static SOAPElement toSOAPElement(Reader reader)
        throws SAXException, IOException, SOAPException {
        // A handler with no body or header, so the root element is created free-standing.
        return toSOAPElement(reader, new SAXToSOAPElement());
    } // toSOAPElement

    /**
     * Returns the <code>input</code> (xml in string format) in SOAPElement
     * representation.
     *
     * @param input containing the xml (in string-ish format) of which the SOAPElement
     *               representation is requested.
     *
     * @return SOAPElement representation of the <code>input</code> xml
     *         as a single Element. The Document Element or rootElement to the
     *         SOAPElement hierarchy.
     *
     * @exception SAXException if there is a any errors parsing.
     * @exception IOException if there is a any errors reading.
     * @exception SOAPException if there is a SOAP related problem.
     *
     * <p>
     * <code>IllegalArgumentException</code> if input is null.
     *
     * <p>
     * Preconditions: input points to XML (in string-ish format)
     * <p>
     * Postconditions: A SOAPElement representation of the xml @input
     * will be returned.
     */
    public static SOAPElement toSOAPElement(InputSource input)
        throws SAXException, IOException, SOAPException {
        return toSOAPElement(input, new SAXToSOAPElement());
    } // toSOAPElement

    /**
     * Parses the XML from <code>reader</code> and adds its root element
     * to <code>header</code>.
     * @param header is the SOAPHeader the root element is added to
     * @param reader contains the XML representation
     *
     * @exception SAXException if there is a problem with the input
     * @exception IOException if there is a problem reading the input
     * @exception SOAPException if there is a problem manipulating the SOAPHeader
     *
     * @return The SOAPHeaderElement representing the root element of the input.
     */
    public static SOAPHeaderElement toSOAPHeaderElement(SOAPHeader header,
                                                        Reader reader)
        throws SAXException, IOException, SOAPException {
        // The cast holds because the handler adds the root through addHeaderElement. If the input
        // yields no root, getLastParse gives null and this returns null.
        SAXToSOAPElement handler = new SAXToSOAPElement(header);
        return (SOAPHeaderElement) toSOAPElement(reader, handler);
    }

    /**
     * Parses the XML from <code>input</code> and adds its root element
     * to <code>header</code>.
     * @param header is the SOAPHeader the root element is added to
     * @param input contains the XML representation
     *
     * @exception SAXException if there is a problem with the input
     * @exception IOException if there is a problem reading the input
     * @exception SOAPException if there is a problem manipulating the SOAPHeader
     *
     * @return The SOAPHeaderElement representing the root element of the input.
     */
    public static SOAPHeaderElement toSOAPHeaderElement(SOAPHeader header,
                                                        InputSource input)
        throws SAXException, IOException, SOAPException {
        SAXToSOAPElement handler = new SAXToSOAPElement(header);
        return (SOAPHeaderElement) toSOAPElement(input, handler);
    }

    /**
     * The returned SOAPBodyElement is a SOAPElement that represents
     * the root element (or root SOAPElement) of the input XML
     * Document.
     * @param reader contains the XML representation
     *
     * @exception SAXException if there is a problem with the input
     * @exception IOException if there is a problem with the input
     * @exception SOAPException if there is a problem with the SOAPBody
     *
     * <p>
     * Preconditions: 'this' SOAPBody and reader must not be null.
     * The recommended minimum requirement of reader string is that
     * it is a a valid XML.
     * <p>
     * Postconditions: The returned SOAPBodyElement represents the root element
     * (or root SOAPElement) of the input XML Document.
     * @return The SOAPBodyElement with the same namespace, name and
     * children as the <code>input</code> XML string.
     */
    public static SOAPBodyElement toSOAPBodyElement(SOAPBody body,
                                                    Reader reader)
        throws SAXException, IOException, SOAPException {
        // The root is attached to body during the parse itself, before this returns.
        SAXToSOAPElement handler = new SAXToSOAPElement(body);
        return (SOAPBodyElement) toSOAPElement(reader, handler);
    } // toSOAPBodyElement

    /**
     * The returned SOAPBodyElement is a SOAPElement that represents
     * the root element (or root SOAPElement) of the input XML
     * Document.
     * @param input contains the XML representation
     *
     * @exception SAXException if there is a problem with the input
     * @exception IOException if there is a problem with the input
     * @exception SOAPException if there is a problem with the SOAPBody
     *
     * <p>
     * Preconditions: 'this' SOAPBody and input must not be null.
     * The recommended minimum requirement of input string is that
     * it is a a valid XML.
     * <p>
     * Postconditions: The returned SOAPBodyElement represents the root element
     * (or root SOAPElement) of the input XML Document.
     * @return The SOAPBodyElement with the same namespace, name and
     * children as the <code>input</code> XML string.
     */
    public static SOAPBodyElement toSOAPBodyElement(SOAPBody body,
                                                    InputSource input)
        throws SAXException, IOException, SOAPException {
        SAXToSOAPElement handler = new SAXToSOAPElement(body);
        return (SOAPBodyElement) toSOAPElement(input, handler);
    } // toSOAPBodyElement

    /**
     * Convenience function to abstract some of the basic SAX stuff.
     */
    private static SOAPElement toSOAPElement(Reader reader,
                                             SAXToSOAPElement handler)
        throws SAXException, IOException {
        final String here = UCLASSNAME + "#toSOAPElement".intern();
        ArgCheck.notNull(here, "reader", reader);

        return toSOAPElement(new InputSource(reader), handler);
    } // toSOAPElement

    /**
     * Convenience function to abstract some of the basic SAX stuff.
     */
    private static SOAPElement toSOAPElement(InputSource input,
                                             SAXToSOAPElement handler)
        throws SAXException, IOException {
        final String here = UCLASSNAME + "#toSOAPElement".intern();
        ArgCheck.notNull(here, "input", input);

        try {
            // A new parser on every call; only the factory is shared between calls.
            SAXParser saxParser = _saxFactory.newSAXParser();
            saxParser.parse(input, handler);
        } // try
        catch (ParserConfigurationException pcx) {
            _logger.fatal(pcx);
            // Configuration failures are reported as SAXException, the same as parse errors.
            throw new SAXException(pcx);
        } // catch

        // Null when no element ended at the outermost level.
        return handler.getLastParse();
    } // toSOAPElement

    /**
     * Convert a DOM Element to a SOAPElement.
     *
     * Only handles TEXT_NODE, CDATA_SECTION_NODE and ELEMENT_NODE right now.
     */
    public static SOAPElement toSOAPElement(Node DOMNode)
        throws SOAPException {
        // This will fulfill the rare cases where the soapFactory has not been
        // set-up yet (and therefore, in which case, the default underlying SOAPFactory
        // is "acquired").
        _soapFactory = Soapkit.getSOAPFactory();

        // Names are read with DOM Level 2 getLocalName, getPrefix and getNamespaceURI. A node made
        // without namespace support reports a null local name.
        if (DOMNode.getNodeType() != DOMNode.ELEMENT_NODE) {
            throw new IllegalArgumentException("DOMNode must of type ELEMENT_NODE");
        }
        Name sn = createName(DOMNode);
        SOAPElement se = _soapFactory.createElement(sn);

        return toSOAPElement_helper(se, DOMNode);
    } // toSOAPElement

    /**
     * Convert a DOM Element to a SOAPElement.
     *
     * Only handles TEXT_NODE, CDATA_SECTION_NODE and ELEMENT_NODE right now.
     *
     * @param header The header to add element to.
     * @param DOMNode The source for the header.
     */
    public static SOAPHeaderElement toSOAPHeaderElement(SOAPHeader header, Node DOMNode)
        throws SOAPException {
        // This will fulfill the rare cases where the soapFactory has not been
        // set-up yet (and therefore, in which case, the default underlying SOAPFactory
        // is "acquired").
        _soapFactory = Soapkit.getSOAPFactory();

        if (DOMNode.getNodeType() != DOMNode.ELEMENT_NODE) {
            throw new IllegalArgumentException("DOMNode must of type ELEMENT_NODE");
        }
        Name sn = createName(DOMNode);
        // The header element is attached to header before its attributes and children are copied
        // into it.
        SOAPHeaderElement she = header.addHeaderElement(sn);
        toSOAPElement_helper(she, DOMNode);

        return she;
    } // toSOAPElement

    /**
     * Convert a DOM Element to a SOAPElement.
     *
     * Only handles TEXT_NODE, CDATA_SECTION_NODE and ELEMENT_NODE right now.
     *
     * @param body The body to add element to.
     * @param DOMNode The source for the body
     */
    public static SOAPBodyElement toSOAPBodyElement(SOAPBody body, Node DOMNode)
        throws SOAPException {
        // This will fulfill the rare cases where the soapFactory has not been
        // set-up yet (and therefore, in which case, the default underlying SOAPFactory
        // is "acquired").
        _soapFactory = Soapkit.getSOAPFactory();

        if (DOMNode.getNodeType() != DOMNode.ELEMENT_NODE) {
            throw new IllegalArgumentException("DOMNode must of type ELEMENT_NODE");
        }
        Name sn = createName(DOMNode);
        SOAPBodyElement sbe = body.addBodyElement(sn);
        toSOAPElement_helper(sbe, DOMNode);

        return sbe;
    } // toSOAPElement

    private static SOAPElement toSOAPElement_helper(SOAPElement se, Node DOMNode)
        throws SOAPException {
        // Rechecked because the recursion below hands every child of an unlisted type back to this
        // method.
        if (DOMNode.getNodeType() != DOMNode.ELEMENT_NODE) {
            throw new IllegalArgumentException("DOMNode must of type ELEMENT_NODE");
        }
        if (DOMNode.hasAttributes()) {
            NamedNodeMap DOMAttributes = DOMNode.getAttributes();
            int numAttributes = DOMAttributes.getLength();
            for (int i = 0; i < numAttributes; i++) {
                Node attr = DOMAttributes.item(i);
                String attrPrefix = attr.getPrefix();
                String attrLocalName = attr.getLocalName();

                // Namespace declarations are not copied as ordinary attributes.
                if (! "xmlns".equals(attrPrefix) && ! "xmlns".equals(attrLocalName)) {
                    Name attrName = createName(attr);
                    se.addAttribute(attrName, attr.getNodeValue());
                } // if.
                else {
                    if (_logger.isDebugEnabled()) {
                        _logger.debug("ignoring attribute "
                                      + attrPrefix + " " + attrLocalName + "=" + attr.getNodeValue());
                    } // if.
                } // if ... else
            } // for
        } // if.
        if (DOMNode.hasChildNodes()) {
            NodeList children = DOMNode.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                switch (child.getNodeType()) {
                // Text and the content of a CDATA section are copied as is, as text.
                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE: {
                    se.addTextNode(child.getNodeValue());
                    break;
                } // case.

                case Node.PROCESSING_INSTRUCTION_NODE:
                case Node.COMMENT_NODE:
                case Node.DOCUMENT_TYPE_NODE: {
                    // Don't do anything, these components are skipped.
                    break;
                } // case.

                // Every remaining node type goes through the recursion. Its first check throws
                // IllegalArgumentException for anything that is not an element.
                default: {
                    Name cn = createName(child);
                    // The child subtree is built completely before it is attached to se.
                    SOAPElement ce = toSOAPElement_helper(_soapFactory.createElement(cn), child);

                    se.addChildElement(ce);
                    break;
                } // case.
                } // switch.
            } // for.

            return se;
        } // if.
        else {
            return se;
        } // else.
    } // toSOAPElement_helper

    private static Name createName(Node DOMNode)
        throws SOAPException {
        return _soapFactory.createName(DOMNode.getLocalName(),
                                       DOMNode.getPrefix(),
                                       DOMNode.getNamespaceURI());
    } // createName

    public static SOAPFactory getSOAPFactory()
        throws SOAPException {
        // Created on the first call and reused while the field stays set. The DOM conversions call
        // this first so that createName never sees a null factory.
        if (_soapFactory == null) {
            _soapFactory = SOAPFactory.newInstance();
        }

        return _soapFactory;
    } // getSOAPFactory

    /**
     * Converts a DOM node into its XML String representation
     *
     * <p>
     * Postconditions: The returned String the XML representation of <code>DOMNode</code>.
     *
     */
    public static String toString(Node DOMNode)
        throws SAXException {
        // The writer emits the document, and namespaces tracks in-scope prefixes so element names
        // can be resolved against them.
        StringWriter writer = new StringWriter();
        XMLWriter handler = new XMLWriter(writer);
        FriendlyNamespaceSupport namespaces = new FriendlyNamespaceSupport();

        handler.startDocument();
        toString_helper(DOMNode, handler, namespaces);
        handler.endDocument();

        return writer.toString();
    } // toString

    private static void toString_helper(Node DOMNode,
                                        XMLWriter handler,
                                        FriendlyNamespaceSupport namespaces)
        throws SAXException {
        // A null node writes nothing.
        if (DOMNode == null) {
            return;
        } // if.

        final String here = UCLASSNAME + "#toString_helper".intern();
        ArgCheck.notNull(here, "handler", handler);
        ArgCheck.notNull(here, "namespaces", namespaces);

        switch (DOMNode.getNodeType()) {
        // CDATA content is written as ordinary character data, so the writer escapes it as text.
        // Empty and null values are skipped.
        case Node.CDATA_SECTION_NODE:
        case Node.TEXT_NODE: {
            String value = DOMNode.getNodeValue();
            if (Str.notNullOrEmpty(value)) {
                handler.characters(value.toCharArray(), 0, value.length());
            } // if.
            else {
                _logger.debug("null or empty text node [" + value + "]");
            } // else.
            break;
        } // case.

        // Processing instructions, comments and the doctype are left out of the output.
        case Node.PROCESSING_INSTRUCTION_NODE:
        case Node.COMMENT_NODE:
        case Node.DOCUMENT_TYPE_NODE: {
            // Don't do anything.
            break;
        } // case.

        // A document has no tag of its own: only its children are written.
        case Node.DOCUMENT_NODE: {
            NodeList children = DOMNode.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                toString_helper(children.item(i), handler, namespaces);
            } // for.
            break;
        } // case.

        default: {
            toString_elementHelper(DOMNode, handler, namespaces);
            break;
        } // case.
        } // switch.
    } // toString_helper

    private static void toString_elementHelper(Node DOMNode,
                                               XMLWriter handler,
                                               FriendlyNamespaceSupport namespaces)
        throws SAXException {
        // Pushed before the attributes are read, so this element's declarations apply to it and
        // its children, and are popped after endElement.
        namespaces.pushContext();

        // Make sure to set the Namspace prefixes/nsDecl's in the
        // "namespaces" object
        Attributes attrs = toString_attrHelper(DOMNode, handler, namespaces);

        // The prefix and local name come from the node name. A URI bound to that prefix in the
        // tracked declarations wins over the DOM's own URI. For example, "a:item" inside an
        // ancestor with xmlns:a="urn:x" is written in "urn:x". With neither, the URI is "".
        String qName = DOMNode.getNodeName();
        String prefix = NamespaceIron.getPrefix(qName);
        String localName = NamespaceIron.getLocalName(qName);
        String URI = DOMNode.getNamespaceURI();
        String URIForPrefix = namespaces.getURI(prefix);

        if (! Str.nullOrEmpty(URIForPrefix)) {
            URI = URIForPrefix;
        } // if.
        else if (URI == null) {
            URI = "";
        } // if ... else if.

        // forceNSDecl and setPrefix were called while building attrs, before this start. That lets
        // the writer place the declarations on this element.
        handler.startElement(URI, localName, qName, attrs);
        if (DOMNode.hasChildNodes()) {
            NodeList children = DOMNode.getChildNodes();

            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                toString_helper(child, handler, namespaces);
            } // for.
        } // if.
        handler.endElement(URI, localName, qName);

        namespaces.popContext();
    } // toString_elementHelper

    private static Attributes toString_attrHelper(Node DOMNode,
                                                  XMLWriter handler,
                                                  FriendlyNamespaceSupport namespaces)
        throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        if (! DOMNode.hasAttributes()) {
            return attrs;
        } // if.

        NamedNodeMap DOMAttributes = DOMNode.getAttributes();
        int numAttributes = DOMAttributes.getLength();

        // We set the nsDecl's first.  This only applies to the
        // string writing aspect of the conversion
        for (int i = 0; i < numAttributes; i++) {
            // Attribute maps are not in document order, so every declaration is registered in this
            // first pass. Prefixed attributes in the second pass can then resolve against
            // declarations on the same element.
            Node attr = DOMAttributes.item(i);
            String value = attr.getNodeValue();
            String qName = attr.getNodeName();
            String prefix = NamespaceIron.getPrefix(qName);
            String localName = NamespaceIron.getLocalName(qName);

            // A local name of xmlns with no prefix is the default-namespace declaration.
            if ("xmlns".equals(localName)) {
                // The declaration applies to the default namespace.
                namespaces.declarePrefix("", value);

                // Forcing the namespace declaration.  This only applies to the
                // writing of String representation
                handler.forceNSDecl(value, "");
            } // if.
            else if ("xmlns".equals(prefix)) {
                // The declaration applies to the prefixed namespace.
                namespaces.declarePrefix(localName, value);

                // Forcing the prefixed namespace declaration.
                handler.forceNSDecl(value, localName);
            } // if ... else if.
        } // for.

        for (int i = 0; i < numAttributes; i++) {
            Node attr = DOMAttributes.item(i);
            String URI = attr.getNamespaceURI();
            String value = attr.getNodeValue();
            String qName = attr.getNodeName();
            String localName = NamespaceIron.getLocalName(qName);
            String prefix = NamespaceIron.getPrefix(qName);

            // A DOM without namespace support gives no URI: a prefixed attribute takes the one
            // in scope for its prefix. Declarations are left out, as xmlns has no URI.
            if (URI == null && NamespaceIron.isQName(qName) && ! "xmlns".equals(prefix)) {
                URI = namespaces.getURI(prefix);
                handler.setPrefix(URI, prefix);
            } // if.
            else if (URI == null) {
                // An unprefixed attribute without a namespace gets an empty URI, as SAX expects.
                URI = "";
            } // if ... else if.
            else {
                // Build qName
                qName = NamespaceIron.toQName(prefix, localName);
                handler.setPrefix(URI, prefix);
            } // else.

            // Don't add the NSDecl component to the attributes
            if (! "xmlns".equals(prefix) && ! "xmlns".equals(localName)) {
                // Declarations were already emitted through forceNSDecl, so adding them again here
                // would duplicate them.
                attrs.addAttribute(URI, localName, qName, "CDATA", value);
            } // if.
        } // for.

        return attrs;
    } // toString_attrHelper

    /**
     * @param node is the SOAPElement to convert to xml representation
     * @return the xml represenation of <code>node</code>, or null if
     * the conversion fails
     *
     * <p>
     * If <code>node</code> is not an instance of SOAPElement, an
     * IllegalArgumentException is thrown.
     *
     */
    public static String toString(javax.xml.soap.Node node) {
        StringWriter writer = new StringWriter();
        XMLWriter handler = new XMLWriter(writer);

        // Only SAXException is turned into null. The IllegalArgumentException raised for a node
        // that is not a SOAPElement, or for an empty name, still propagates.
        try {
            handler.startDocument();
            toString_helper(node, handler);
            handler.endDocument();

            return writer.toString();
        } // try
        catch (SAXException e) {
            // I do not expect an exception unless an underlying SAXHandler throws an exception.
            _logger.error("problem converting SOAP to String: " + e);
            return null;
        } // catch
    } // toString

    /**
     * Writes <code>node</code>, its text and its child elements to <code>handler</code>.
     *
     * @param node the node to write
     * @param handler the XMLWriter to write to
     *
     * <p>
     * If <code>node</code> is not an instance of SOAPElement, an
     * IllegalArgumentException is thrown.
     */
    private static void toString_helper(javax.xml.soap.Node node, XMLWriter handler)
        throws SAXException {
        if (node == null) {
            return;
        } // if.

        final String here = UCLASSNAME + "#toString_helper".intern();
        ArgCheck.notNull(here, "handler", handler);

        // Only elements can be written. Text children are written by the caller loop below rather
        // than passed in.
        if (! (node instanceof SOAPElement)) {
            throw new IllegalArgumentException("SOAP node must of type SOAPElement");
        } // if.

        SOAPElement element = (SOAPElement) node;
        Name name = element.getElementName();
        String URI = name.getURI();
        String localName = name.getLocalName();
        String qName = name.getQualifiedName();
        // An element without a local name cannot be written as a start tag, so it is rejected with
        // its full name in the message.
        if (Str.nullOrEmpty(localName)) {
            String error
                = here + ": cannot convert a SOAPElement with an empty name:"
                + " u[" + URI + "] l[" + localName + "] q[" + qName + "]";

            throw new IllegalArgumentException(error);
        } // if.

        if (URI == null) {
            URI = "";
        } // if.
        else {
            // Asks the writer to use the element's own prefix for its URI rather than one it
            // generates.
            handler.setPrefix(URI, name.getPrefix());
        } // if.

        AttributesImpl attrs = new AttributesImpl();

        Iterator iter = element.getAllAttributes();

        while (iter.hasNext()) {
            Name attrName = (Name) iter.next();
            String attrURI = attrName.getURI();
            String attrLocalName = attrName.getLocalName();
            String attrQName = attrName.getQualifiedName();
            String attrPrefix = attrName.getPrefix();
            String attrValue = element.getAttributeValue(attrName);

            if (attrURI == null) {
                attrURI = "";
            } // if.
            else {
                handler.setPrefix(attrURI, attrPrefix);
            } // if.

            // The same rule as in the parse: xmlns attributes are left to the writer's namespace
            // handling.
            if (! "xmlns".equals(attrPrefix) && ! "xmlns".equals(attrLocalName)) {
                attrs.addAttribute(attrURI, attrLocalName, attrQName, "CDATA", attrValue);
            } // if.
        } // while.

        handler.startElement(URI, localName, qName, attrs);

        // Each text child is written in its place among the child elements; comments are left
        // out.
        iter = element.getChildElements();

        while (iter.hasNext()) {
            javax.xml.soap.Node child = (javax.xml.soap.Node) iter.next();

            if (child instanceof Text) {
                String value = child.getValue();
                if (! ((Text) child).isComment() && Str.notNullOrEmpty(value)) {
                    handler.characters(value.toCharArray(), 0, value.length());
                } // if.
                continue;
            } // if.
            else {
                toString_helper(child, handler);
            } // else.
        } // while.

        handler.endElement(URI, localName, qName);
    } // toString_helper

    /**
     * Copies the logical tree nodes (contents) of <code>from</code> to
     * <code>to</code>.
     *
     * @param from is the SOAPElement to copy from.
     * @param to is the SOAPElement to copy to.
     *
     * @exception SOAPException if there is a problem copying nodes.
     *
     * <p>
     * Preconditions: <code>from</code> and <code>to</code> must not be null
     *
     * <p>
     * Postconditions: the <code>to</code> SOAPElement will now be have it's
     * logical tree equivalent to <code>from</code>.  Note the physical tree
     * are different.
     *
     */
    public static void deepCopy(SOAPElement from, SOAPElement to)
        throws SOAPException {
        // Children are handled first and attributes afterwards. Child elements are cloned, so
        // that from keeps its own children even when to is in the same document.
        Iterator iter = from.getChildElements();

        while (iter.hasNext()) {
            javax.xml.soap.Node next = (javax.xml.soap.Node) iter.next();
            if (next instanceof SOAPElement) {
                to.addChildElement((SOAPElement) next.cloneNode(true));
            } // if.
            else if (next instanceof Text && ! ((Text) next).isComment()) {
                String value = null;

                SOAPElement parent = next.getParentElement();
                if (parent == null) {
                    _logger.warn("Text node with null parent: " + next);
                    value = next.toString();
                } // if.
                else {
                    // Each text node is copied with its own value.
                    value = next.getValue();
                } // else.

                to.addTextNode(value);
            } // else if.
            else {
                _logger.warn("unrecognised node " + next);
            } // else.
        } // while.

        // Attributes are copied by Name, so a name already on to gets the value from from.
        iter = from.getAllAttributes();

        while (iter.hasNext()) {
            Name attrName = (Name) iter.next();
            String attrValue = from.getAttributeValue(attrName);
            to.addAttribute(attrName, attrValue);
        } // while.
    } // deepcopy

    /**
     * Log4j <code>Logger</code>
     */
    static Logger _logger = Logger.getLogger(Soapkit.class);

    /**
     * The shared SOAPFactory instance.
     */
    static SOAPFactory _soapFactory = null;

    static SAXParserFactory _saxFactory = SAXParserFactory.newInstance();
    static
    {
        // Namespace awareness is required: SAXToSOAPElement builds Names from the URI and local
        // name the parser reports.
        _saxFactory.setNamespaceAware(true);
        // Keep external entities from being resolved while parsing.
        try {
            _saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            _saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (ParserConfigurationException | SAXException e) {
            // On failure the factory stays in use with its default entity handling, and only this
            // warning records it.
            _logger.warn("could not disable external entities: " + e);
        }
    }

    /**
     * The unqualified name of the class.
     */
    final static String UCLASSNAME = "Soapkit";
} // class Soapkit

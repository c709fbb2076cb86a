package torrelix.util;

import java.util.Stack;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeader;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.NamespaceSupport;

import torrelix.likeoldsax.FriendlyNamespaceSupport;
import torrelix.likeoldsax.NamespaceIron;

import unannoy.util.ArgCheck;

/**
 * SAX handler that builds a SOAPElement tree: elements are pushed on start and attached to their
 * parent on end. The root goes into _body or _header when one was given, otherwise it is created
 * free-standing. _lastParse is set each time a root ends, so a later parse on the same handler
 * replaces it.
 */
public class SAXToSOAPElement extends DefaultHandler
    implements SoapkitConstants {
    public SAXToSOAPElement()
        throws SOAPException {
        // _factory is static, so every construction reassigns the one factory that all instances
        // and the static getName share.
        _factory = Soapkit.getSOAPFactory();
        _elements = new Stack();
        _lastParse = null;
        _namespaces = new FriendlyNamespaceSupport();
    }

    public SAXToSOAPElement(SOAPBody body)
        throws SOAPException {
        this();
        _body = body;
    }

    public SAXToSOAPElement(SOAPHeader header)
        throws SOAPException {
        this();
        _header = header;
    }

    /**
     * Returns the last parsed SOAPElement.  Returns null if no
     * elements have been parsed.
     */
    public SOAPElement getLastParse() {
        return _lastParse;
    }

    public void startElement(String uri,
                             String localName,
                             String qName,
                             Attributes atts)
        throws SAXException {
        _logger.debug("Enter: startElement l[" + localName + "]");
        super.startElement(uri, localName, qName, atts);

        // Each element gets its own namespace context, popped in endElement. Declarations made
        // here then go out of scope with the element.
        _namespaces.pushContext();

        // Declarations are registered before getName below, so a prefix declared on this same
        // element resolves for its own name.
        _namespaces.declareNamespaces(uri, localName, qName);
        _namespaces.declareNamespaces(atts);
        try {
            String ncName = NamespaceIron.toNcName(localName, qName);
            Name name = getName(uri, ncName, _namespaces);
            SOAPElement se = null;
            // An empty URI with localName equal to qName means the element has no namespace.
            // Nested ones are then created by local name only.
            if (localName.equals(qName) && (uri == null || uri.length() == 0)) {
                // This is a piss poor istart of handling non-namespace-aware parsing.
                // NOTE: I would only really expect to encounter this for the root element.
                se = _elements.isEmpty()
                    ? getRootElement(name) : _factory.createElement(localName);
            }
            else {
                se = _elements.isEmpty()
                    ? getRootElement(name) : _factory.createElement(name);
            }
            // Attributes whose prefix or local name is xmlns are namespace declarations. They are
            // left out here because they already went into _namespaces above.
            int noOfAttributes = atts.getLength();
            for (int i = 0; i < noOfAttributes; i++) {
                String attrURI = atts.getURI(i);
                String attrLocalName = atts.getLocalName(i);
                String attrPrefix = _namespaces.getPrefix(attrURI);
                String attrValue = atts.getValue(i);
                if (! "xmlns".equals(attrPrefix) && ! "xmlns".equals(attrLocalName)) {
                    Name attrName = getName(attrURI, attrLocalName, _namespaces);
                    se.addAttribute(attrName, attrValue);
                }
                else {
                    if (_logger.isDebugEnabled()) {
                        _logger.debug("ignoring attribute "
                                      + attrPrefix + " " + attrLocalName + "=" + attrValue);
                    } // if.
                } // if ... else
            } // for

            // Yup, we start creating from the leaves up to the roots.
            _elements.push(se);
        } // try
        catch (SOAPException sx) {
            // SAX callbacks may only throw SAXException, so SOAP failures are wrapped.
            throw new SAXException(sx);
        } // catch
    } // startElement

    public void endElement(String uri, String localName, String qName)
        throws SAXException {
        // An end with no matching start is only logged and passed on; it does not abort the parse.
        if (_elements.isEmpty()) {
            // I am not sure if it is appropriate to throw an exception here.
            _logger.error("should not get here (endElement + empty stack)");
            super.endElement(uri, localName, qName);
            return;
        }

        SOAPElement se = (SOAPElement) _elements.pop();
        // An empty stack after the pop means this was the outermost element. Otherwise the
        // finished element is added to its parent, so children arrive in document order.
        boolean isRootElement = _elements.isEmpty();
        if (! isRootElement) {
            SOAPElement parent = (SOAPElement) _elements.peek();
            try {
                parent.addChildElement(se);
            }
            catch (SOAPException sx) {
                throw new SAXException(sx);
            }
        } // if.
        else {
            // I want to make sure that this field does not
            // contain the ROOT element until all the SOAP
            // elements have been set up.
            _lastParse = se;
        }

        // Matches the pushContext in startElement.
        _namespaces.popContext();

        super.endElement(uri, localName, qName);
    } // endElement

    /**
     * Every chunk becomes its own text node, and a parser may split one run of text across several
     * calls. Text outside the root is dropped because the stack is empty.
     */
    public void characters(char ch[], int start, int length)
        throws SAXException {
        super.characters(ch, start, length);
        try {
            if (! _elements.isEmpty()) {
                SOAPElement se = (SOAPElement) _elements.peek();
                se.addTextNode(new String(ch, start, length));
            }
        }
        catch (SOAPException sx) {
            throw new SAXException(sx);
        }
    } // characters

    public void endPrefixMapping(String prefix)
        throws SAXException {
        // SAX calls this after endElement, so it pops the context pushed by startPrefixMapping
        // after the element's own context is gone. One push per mapping and one pop per mapping
        // keep the stack balanced.
        _namespaces.popContext();
    } // endPrefixMapping

    public void startPrefixMapping(String prefix, String uri)
        throws SAXException {
        _namespaces.pushContext();
        _namespaces.declarePrefix(prefix, uri);
    } // startPrefixMapping

    /**
     * Prepares the root <code>SOAPElement</code>.
     *
     * @param name is the name of the root <code>SOAPElement</code> created.
     *
     * @return SOAPElement root.
     * @exception SOAPException if an error occurs
     */
    protected SOAPElement getRootElement(Name name)
        throws SOAPException {
        // Body is checked first; each constructor sets only one of _body and _header.
        if (_body != null) {
            return _body.addBodyElement(name);
        }
        else if (_header != null) {
            return _header.addHeaderElement(name);
        }
        else {
            if ((name.getLocalName()).equals(name.getQualifiedName())
                && (name.getURI() == null || name.getURI().length() == 0)) {
                return _factory.createElement(name.getLocalName());
            }
            else {
                return _factory.createElement(name);
            }
        } // else.
    } // getRootElement

    /**
     * The prefix is whatever _namespaces binds to uri. An unbound uri gives a null prefix, which
     * becomes "" so the Name is unprefixed.
     */
    protected static Name getName(String uri, String ncName,
                                  NamespaceSupport namespaces)
        throws SOAPException {
        final String here = UCLASSNAME + "#getName";
        XMLArgCheck.notQName(here, "ncName", ncName);
        ArgCheck.notNull(here, "namespaces", namespaces);

        String prefix = namespaces.getPrefix(uri);
        if (prefix == null) {
            prefix = "";
        } // if.
        return _factory.createName(ncName, prefix, uri);
    } // getName

    protected static SOAPFactory _factory = null;

    /**
     * <code>FriendlyNamespaceSupport</code> is an extension to the
     * <code>NamespaceSupport</code> class that extends it's capabilities.
     * Go figure huh.
     */
    private FriendlyNamespaceSupport _namespaces;

    /**
     * <code>_lastParse</code> keeps track of the last Document
     * Element parsed.
     */
    private SOAPElement _lastParse;

    /**
     * A Stack that stores the <code>SOAPElement</code>. Elements are
     * added on top of the Stack whenever a <code>startElement</code>
     * event occurs.  Elements are pop'd off the Stack and added to
     * the new top of the stack as a <code>SOAPElement</code> child
     * when an <code>endElement</code> event occurs.
     *
     * <p>
     * Given a well formed Document Fragment, Elements are created from the
     * leaves up to the roots.
     */
    private Stack _elements;

    /**
     * <code>_hasRoot</code> tells us if a ROOT element has been
     * found.
     */
    private boolean _hasRoot;

    /**
     * If the xml string content represents the content of a SOAPBody
     * element, then <code>_body</code> should reference the 'this'
     * SOAPBody element.  Else, null.
     */
    private SOAPBody _body;

    /**
     * If the xml string content represents the content of a SOAPHeader
     * element, then <code>_header</code> should reference the 'this' SOAPHeader
     * element.  Else, null.
     */
    private SOAPHeader _header;

    /**
     * Log4j <code>Logger</code>
     */
    static Logger _logger = Logger.getLogger(SAXToSOAPElement.class);

    /**
     * The unqualified name of the class.
     */
    static final String UCLASSNAME = "SAXToSOAPElement";
} // class SAXToSOAPElement

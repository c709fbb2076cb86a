/*
 * Tests Soapkit's conversions between XML text, DOM nodes and SAAJ SOAP elements, and its
 * deepCopy. Most tests read one small document and check the result with assertOrder; the
 * text-output tests compare against body, which removes the XML declaration. A conversion into a
 * body or a header must add the new element under that parent and return it.
 */
package torrelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.Text;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SoapkitTest {

    /**
     * The root binds p and carries an unprefixed note and a prefixed id. Its item child declares a
     * default namespace, so one document covers prefixed and default namespaces.
     */
    static final String XML = "<p:order xmlns:p='urn:p' note='n' p:id='42'>"
        + "<item xmlns='urn:d'>widget</item></p:order>";

    /**
     * Each call gives a new reader, because each conversion reads its reader to the end.
     */
    private static Reader xml() {
        return new StringReader(XML);
    }

    private static Element dom(String xml, boolean namespaceAware) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The flag lets tests give Soapkit namespace-aware DOM trees as well as trees that keep
        // only qualified names.
        factory.setNamespaceAware(namespaceAware);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                      .getDocumentElement();
    }

    private static SOAPMessage message() throws Exception {
        return MessageFactory.newInstance().createMessage();
    }

    private static String body(String xml) {
        return xml.replaceFirst("^<\\?xml[^>]*\\?>\\s*", "").trim();
    }

    /** Checks the names, attributes and text of the tree that XML gives. */
    private static void assertOrder(SOAPElement order) throws Exception {
        Name name = order.getElementName();
        assertEquals("p:order urn:p", name.getQualifiedName() + " " + name.getURI());
        // The prefixed attribute must be found under urn:p and the plain one under no namespace,
        // so the conversion must keep attribute namespaces apart.
        assertEquals("42", order.getAttributeValue(name("id", "p", "urn:p")));
        assertEquals("n", order.getAttributeValue(name("note", "", "")));
        // item is the root's only child node, so the first child is item.
        SOAPElement item = (SOAPElement) order.getChildElements().next();
        assertEquals("item urn:d", item.getElementName().getQualifiedName() + " "
                     + item.getElementName().getURI());
        assertEquals("widget", item.getValue());
    }

    private static Name name(String localName, String prefix, String uri) throws Exception {
        return SOAPFactory.newInstance().createName(localName, prefix, uri);
    }

    @Test
    public void xmlTextBecomesAFreeStandingSOAPElement() throws Exception {
        assertOrder(Soapkit.toSOAPElement(xml()));
        SOAPElement order = Soapkit.toSOAPElement(new InputSource(xml()));
        assertOrder(order);
        // An element built on its own has no parent element.
        assertEquals(null, order.getParentElement());
    }

    @Test
    public void aNullReaderAndMalformedXMLAreRefused() {
        // A null reader fails with IllegalArgumentException, while the unclosed b ends in the
        // parser's SAXException.
        assertThrows(IllegalArgumentException.class, () -> Soapkit.toSOAPElement((Reader) null));
        assertThrows(SAXException.class,
            () -> Soapkit.toSOAPElement(new StringReader("<a><b></a>")));
    }

    @Test
    public void xmlTextLandsInTheBodyOrTheHeader() throws Exception {
        SOAPMessage message = message();
        SOAPBody body = message.getSOAPBody();
        SOAPHeader header = message.getSOAPHeader();
        // Each call adds another root under the same body or header and returns it, so both
        // parents end up holding two converted trees, and the first of each is checked below.
        assertSame(body, Soapkit.toSOAPBodyElement(body, xml()).getParentElement());
        assertSame(body, Soapkit.toSOAPBodyElement(body, new InputSource(xml()))
                                .getParentElement());
        assertSame(header, Soapkit.toSOAPHeaderElement(header, xml()).getParentElement());
        assertSame(header, Soapkit.toSOAPHeaderElement(header, new InputSource(xml()))
                                  .getParentElement());
        assertOrder((SOAPElement) body.getChildElements().next());
        assertOrder((SOAPElement) header.getChildElements().next());
    }

    @Test
    public void aNamespaceAwareDOMElementBecomesSOAP() throws Exception {
        Element element = dom(XML, true);
        assertOrder(Soapkit.toSOAPElement(element));
        SOAPMessage message = message();
        SOAPBody body = message.getSOAPBody();
        SOAPHeader header = message.getSOAPHeader();
        // The same DOM element is converted several times, so the conversion must leave the source
        // tree usable for the next call.
        assertSame(body, Soapkit.toSOAPBodyElement(body, element).getParentElement());
        assertSame(header, Soapkit.toSOAPHeaderElement(header, element).getParentElement());
        assertOrder((SOAPElement) body.getChildElements().next());
        assertOrder((SOAPElement) header.getChildElements().next());
        // CDATA content becomes ordinary text in the SOAP element, and its value holds the <
        // unescaped.
        assertEquals("a<b", Soapkit.toSOAPElement(dom("<r><![CDATA[a<b]]></r>", true)).getValue());
        // A Document and a Text node are refused; element.getFirstChild().getFirstChild() is the
        // text widget inside item.
        assertThrows(IllegalArgumentException.class,
            () -> Soapkit.toSOAPElement(element.getOwnerDocument()));
        assertThrows(IllegalArgumentException.class,
            () -> Soapkit.toSOAPBodyElement(body, element.getFirstChild().getFirstChild()));
    }

    @Test
    public void aSOAPElementBecomesXMLText() throws Exception {
        // Attributes are written before namespace declarations, and an empty element is written as
        // a start and an end tag.
        assertEquals("<p:order note=\"n\" p:id=\"42\" xmlns:p=\"urn:p\">"
                     + "<item xmlns=\"urn:d\">widget</item></p:order>",
                     body(Soapkit.toString(Soapkit.toSOAPElement(xml()))));
        // mixed content keeps each text in its place
        assertEquals("<r>a<k></k>b<m></m>c</r>", body(Soapkit.toString(
            Soapkit.toSOAPElement(new StringReader("<r>a<k/>b<m/>c</r>")))));
    }

    @Test
    public void aDOMElementBecomesXMLText() throws Exception {
        String expected = "<p:order note=\"n\" p:id=\"42\" xmlns:p=\"urn:p\">"
            + "<item xmlns=\"urn:d\">widget</item></p:order>";
        assertEquals(expected, body(Soapkit.toString(dom(XML, true))));
        // A DOM built without namespace awareness must give exactly the same text as a
        // namespace-aware one.
        assertEquals(expected, body(Soapkit.toString(dom(XML, false))));
        // a prefixed attribute of a default-parsed DOM keeps its prefix
        assertEquals("<p:a p:code=\"x\" xmlns:p=\"urn:p\" xmlns:q=\"urn:q\"></p:a>",
                     body(Soapkit.toString(
                         dom("<p:a xmlns:p='urn:p' xmlns:q='urn:q' p:code='x'/>", false))));
        // a comment is no text, and a document is written as its element
        assertEquals("<r>x</r>", body(Soapkit.toString(dom("<r>x<!-- c --></r>", true))));
        assertEquals("<r>x</r>", body(Soapkit.toString(dom("<r>x</r>", true).getOwnerDocument())));
    }

    @Test
    public void deepCopyGivesALogicallyEqualTree() throws Exception {
        // Text is interleaved with elements, so the copy must keep each text node in its place
        // rather than merge the pieces.
        SOAPElement from = Soapkit.toSOAPElement(new StringReader(
            "<r x='1'>hello<k>v</k>world<m>w</m>end</r>"));
        // The target already exists and has the same name; the test checks only the attributes and
        // children that deepCopy adds to it.
        SOAPElement to = SOAPFactory.newInstance().createElement("r");
        Soapkit.deepCopy(from, to);
        assertEquals("1", to.getAttributeValue(name("x", "", "")));
        StringBuilder children = new StringBuilder();
        // Children are listed in order: a text node as its value, an element as <name> followed by
        // its text, each ending with |.
        for (Iterator i = to.getChildElements(); i.hasNext(); ) {
            Object child = i.next();
            children.append(child instanceof Text ? ((Text) child).getValue()
                            : "<" + ((SOAPElement) child).getElementName().getLocalName() + ">"
                              + ((SOAPElement) child).getValue());
            children.append("|");
        }
        // The copy holds five children in source order, three text nodes around two elements.
        assertEquals("hello|<k>v|world|<m>w|end|", children.toString());
        // within one message the children are copied, not moved, and a comment is not text
        SOAPMessage message = MessageFactory.newInstance().createMessage(null,
            new ByteArrayInputStream(("<S:Envelope xmlns:S='" + SOAPConstants.URI_NS_SOAP_ENVELOPE
                + "'><S:Body><r>a<!--c--><k/>b</r></S:Body></S:Envelope>").getBytes("UTF-8")));
        SOAPBody body = message.getSOAPBody();
        SOAPElement r = (SOAPElement) body.getChildElements().next();
        SOAPElement copy = body.addBodyElement(name("copy", "", ""));
        Soapkit.deepCopy(r, copy);
        // After the copy the source keeps all its children, and the comment appears in neither
        // output.
        assertEquals("<r>a<k></k>b</r>", body(Soapkit.toString(r)));
        assertEquals("<copy>a<k></k>b</copy>", body(Soapkit.toString(copy)));
    }
}

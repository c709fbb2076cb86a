/*
 * Exercises SpecificXMLWriter, SpecificContentHandler and XSDWriter, which take local names alone
 * and write them in one fixed namespace and prefix. writeTree drives either writer through the
 * same sequence of calls, so the text output and the SAX events can be compared for the same tree.
 * body strips the XML declaration so that only the element markup is compared.
 */
package torrelix.likeoldsax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.StringWriter;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public class SpecificXMLWriterTest {

    /** Writes a root with one attribute around an empty leaf, by local names. */
    private static void writeTree(SpecificXMLWriter writer, String root) throws Exception {
        // The attribute is built with the writer's own addAttribute before the document starts;
        // the expected output shows it stays unprefixed while the elements take the fixed prefix.
        AttributesImpl atts = new AttributesImpl();
        writer.addAttribute(atts, "id", "CDATA", "7");
        writer.startDocument();
        writer.startElement(root, atts);
        writer.emptyElement("leaf");
        writer.endElement(root);
        writer.endDocument();
    }

    /**
     * The pattern drops a leading <?xml ... ?> and the whitespace after it, whatever version or
     * encoding it states.
     */
    private static String body(StringWriter out) {
        return out.toString().replaceFirst("^<\\?xml[^>]*\\?>\\s*", "").trim();
    }

    @Test
    public void writesTheLockedNamespaceAndPrefixAsText() throws Exception {
        StringWriter out = new StringWriter();
        writeTree(new SpecificXMLWriter(out, "urn:s", "s"), "root");
        // The namespace is declared only on the root, which the leaf inherits, and the empty leaf
        // is written as a start and an end tag rather than a self-closing tag.
        assertEquals("<s:root id=\"7\" xmlns:s=\"urn:s\"><s:leaf></s:leaf></s:root>", body(out));
    }

    @Test
    public void anEmptyPrefixWritesTheDefaultNamespace() throws Exception {
        StringWriter out = new StringWriter();
        writeTree(new SpecificXMLWriter(out, "urn:s", ""), "root");
        // With an empty prefix the elements carry no prefix and the URI is declared as the default
        // namespace.
        assertEquals("<root id=\"7\" xmlns=\"urn:s\"><leaf></leaf></root>", body(out));
    }

    @Test
    public void sendsTheLockedNamesToAContentHandler() throws Exception {
        StringBuilder events = new StringBuilder();
        ContentHandler handler = new DefaultHandler() {
            public void startElement(String uri, String localName, String qName, Attributes atts) {
                events.append("start ").append(uri).append(" ").append(localName).append(" ")
                      .append(qName).append(" ").append(atts.getLength()).append(";");
            }
            public void endElement(String uri, String localName, String qName) {
                events.append("end ").append(qName).append(";");
            }
        };
        // The expected events give the fixed URI, the bare local name and the prefixed qualified
        // name; the root receives one attribute and the leaf none.
        writeTree(new SpecificContentHandler(handler, "urn:s", "s"), "root");
        assertEquals("start urn:s root s:root 1;start urn:s leaf s:leaf 0;end s:leaf;end s:root;",
                     events.toString());
    }

    @Test
    public void xsdWriterUsesTheXsdPrefixOrTheOneGiven() throws Exception {
        StringWriter out = new StringWriter();
        // Without a prefix argument XSDWriter binds the XML Schema namespace to xsd; the second
        // half passes xs and expects that prefix instead.
        XSDWriter xsd = new XSDWriter(out);
        xsd.startDocument();
        xsd.emptyElement("schema");
        xsd.endDocument();
        assertEquals("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"></xsd:schema>",
                     body(out));

        out = new StringWriter();
        xsd = new XSDWriter(out, "xs");
        xsd.startDocument();
        xsd.emptyElement("schema");
        xsd.endDocument();
        assertEquals("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"></xs:schema>",
                     body(out));
    }

    @Test
    public void refusesQualifiedNamesAPrefixWithoutURIAndANullHandler() {
        SpecificXMLWriter writer = new SpecificXMLWriter(new StringWriter(), "urn:s", "s");
        // A qualified element name is refused, as are an empty namespace URI with a non-empty
        // prefix and a null target handler; each throws IllegalArgumentException or a subclass of
        // it.
        assertThrows(IllegalArgumentException.class, () -> writer.startElement("p:root"));
        assertThrows(IllegalArgumentException.class,
            () -> new SpecificXMLWriter(new StringWriter(), "", "s"));
        assertThrows(IllegalArgumentException.class,
            () -> new SpecificContentHandler(null, "urn:s", "s"));
    }
}

/*
 * Checks that DocumentHandlerWrapper lets a namespace-aware SAX2 parser drive an old SAX1
 * HandlerBase. parse builds a string from the SAX1 callbacks, and each test compares that string
 * with the markup it expects. The expected strings show two things: names come back qualified, and
 * a namespace declaration reappears as an xmlns attribute only on the element where its prefix is
 * first bound or rebound. That attribute comes after the element's other attributes.
 */
package torrelix.likeoldsax;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DocumentHandlerWrapperTest {

    /** Parses xml with a namespace-aware SAX2 parser into an old SAX1 handler. */
    private static String parse(String xml) throws Exception {
        StringBuilder out = new StringBuilder();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser report URIs and local names, which the wrapper must
        // turn back into qualified SAX1 names and xmlns attributes.
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        // Tags and text are appended in callback order, so an empty element shows as a start tag
        // followed at once by its end tag.
        reader.setContentHandler(new DocumentHandlerWrapper(new HandlerBase() {
            public void startElement(String name, AttributeList atts) {
                out.append("<").append(name);
                for (int i = 0; i < atts.getLength(); i++) {
                    out.append(" ").append(atts.getName(i)).append("=\"")
                       .append(atts.getValue(i)).append("\"");
                }
                out.append(">");
            }
            public void endElement(String name) {
                out.append("</").append(name).append(">");
            }
            public void characters(char[] ch, int start, int len) {
                out.append(ch, start, len);
            }
        }));
        reader.parse(new InputSource(new StringReader(xml)));
        return out.toString();
    }

    @Test
    public void namespacesComeBackAsXmlnsAttributesWhereTheyAreNew() throws Exception {
        // p:end reuses the root's binding, so its expected tag has no xmlns. The inner p is
        // rebound to urn:q and xmlns='' undoes the default namespace, so both of those
        // declarations reappear.
        String xml = "<p:root xmlns:p='urn:p' p:x='1'><child xmlns='urn:d'>t"
            + "<p:in xmlns:p='urn:q' p:y='2'/><plain xmlns=''/></child><p:end/></p:root>";
        assertEquals("<p:root p:x=\"1\" xmlns:p=\"urn:p\"><child xmlns=\"urn:d\">t"
                     + "<p:in p:y=\"2\" xmlns:p=\"urn:q\"></p:in><plain xmlns=\"\"></plain>"
                     + "</child><p:end></p:end></p:root>",
                     parse(xml));
    }

    @Test
    public void noNamespacesGiveNoXmlnsAttributes() throws Exception {
        // Without any declarations no xmlns attributes are added, and an ordinary attribute keeps
        // its plain name.
        assertEquals("<a b=\"1\"><c></c></a>", parse("<a b='1'><c/></a>"));
    }
}

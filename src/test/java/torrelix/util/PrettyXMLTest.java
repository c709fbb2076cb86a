/*
 * Tests PrettyXML's two ways of rendering XML source as HTML. writeBoringly escapes the whole text
 * and marks line breaks; writeFancily parses the input and wraps each kind of token in a span
 * whose xmlverb class is styled by the CSS from getFancyCSS. fancily returns one rendering as a
 * string. Further tests check that concurrent calls give identical output and that a parse error
 * falls back to an error notice followed by the plain rendering.
 */
package torrelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class PrettyXMLTest {

    private static String fancily(String xml) throws Exception {
        StringWriter out = new StringWriter();
        PrettyXML.writeFancily(new StringReader(xml), out);
        return out.toString();
    }

    @Test
    public void writeBoringlyEscapesMarkupAndBreaksLines() throws Exception {
        StringWriter out = new StringWriter();
        // The characters &, < and > become entities, and each newline is kept with <br> placed
        // before it.
        PrettyXML.writeBoringly(new StringReader("<a>x & y\n</a>"), out);
        assertEquals("&lt;a&gt;x &amp; y<br>\n&lt;/a&gt;", out.toString());
        // formatError puts the text after "Error " inside a red font block and ends it with a line
        // break.
        assertEquals("<font color=\"red\">\nError oops\n</font><br>\n",
                     PrettyXML.formatError("oops"));
    }

    @Test
    public void writeFancilyShowsEachTokenEscapedInItsSpan() throws Exception {
        // The input holds a prefixed element, a namespace declaration, a prefixed attribute,
        // escaped text, a comment and an empty element, so most span classes appear.
        String html = fancily("<p:a xmlns:p='urn:p' p:k='v'>x &amp; y<!-- note --><b/></p:a>");
        // The html is passed as the assertion message, so a failure shows the whole output.
        assertFalse(html, html.contains("Error"));
        assertTrue(html, html.contains("&lt;<span class=\"xmlverb-element-name\">p:a</span>"));
        assertTrue(html, html.contains("<span class=\"xmlverb-ns-name\">xmlns:p</span>="
                                       + "\"<span class=\"xmlverb-ns-uri\">urn:p</span>\""));
        assertTrue(html, html.contains("<span class=\"xmlverb-attr-name\">p:k</span>="
                                       + "\"<span class=\"xmlverb-attr-content\">v</span>\""));
        // The parser turns &amp; into &, and the fancy output escapes it back, so the span holds
        // the same text as the source.
        assertTrue(html, html.contains("<span class=\"xmlverb-text\">x &amp; y</span>"));
        assertTrue(html, html.contains("<span class=\"xmlverb-comment\">&lt;!-- note --&gt;"));
        assertTrue(html, html.contains("<span class=\"xmlverb-element-name\">b</span>/&gt;"));
        assertTrue(html, html.contains("&lt;/<span class=\"xmlverb-element-name\">p:a</span>"));
        String css = PrettyXML.getFancyCSS();
        // pi has no token in the input but must still have a rule in the CSS; each selector name
        // is followed by a space.
        for (String name : new String[] {"element-name", "ns-name", "attr-name", "attr-content",
                                         "text", "comment", "pi"}) {
            assertTrue(name, css.contains(".xmlverb-" + name + " "));
        }
    }

    @Test
    public void writeFancilyGivesTheSameOutputOnConcurrentCalls() throws Exception {
        // Fifty elements with attributes, text and comments make each call long enough for calls
        // on the four threads to overlap.
        StringBuilder xml = new StringBuilder("<r>");
        for (int i = 0; i < 50; i++) {
            xml.append("<e k='").append(i).append("'>t").append(i).append("<!-- c --></e>");
        }
        String input = xml.append("</r>").toString();
        String expected = fancily(input);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<String>> outputs = new ArrayList<>();
        // All 1000 outputs must equal the single-threaded result, so any state shared between
        // calls that mixes their output fails the test.
        for (int i = 0; i < 1000; i++) {
            outputs.add(pool.submit(() -> fancily(input)));
        }
        pool.shutdown();
        for (Future<String> output : outputs) {
            assertEquals(expected, output.get());
        }
    }

    @Test
    public void writeFancilyFallsBackToPlainTextOnAParseError() throws Exception {
        // The mismatched end tag makes the parse fail. The output must start with the error notice
        // and end with a rule followed by the whole input escaped, with no <br> because the input
        // has no newline.
        String html = fancily("<a><b></a>");
        assertTrue(html, html.startsWith("<font color=\"red\">\nError "));
        assertTrue(html, html.endsWith("<hr>\n&lt;a&gt;&lt;b&gt;&lt;/a&gt;"));
    }
}

package torrelix.util;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class PrettyXMLTest {

    @Test
    public void writeBoringlyEscapesMarkupAndBreaksLines() throws Exception {
        StringWriter out = new StringWriter();
        PrettyXML.writeBoringly(new StringReader("<a>x & y\n</a>"), out);
        assertEquals("&lt;a&gt;x &amp; y<br>\n&lt;/a&gt;", out.toString());
        assertEquals("<font color=\"red\">\nError oops\n</font><br>\n",
                     PrettyXML.formatError("oops"));
    }
}

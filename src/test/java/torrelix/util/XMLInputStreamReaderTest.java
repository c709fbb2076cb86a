/*
 * Tests that XMLInputStreamReader decodes bytes in the charset that the XML declaration names or a
 * byte order mark shows, and in UTF-8 when neither is present. It also tests the static helpers
 * that find the declaration and its encoding. roundTrip encodes a string and reads it back, so a
 * non-ASCII character comes back changed if the wrong charset is chosen.
 */
package torrelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class XMLInputStreamReaderTest {

    /** Encodes text in the charset, and reads it back through an XMLInputStreamReader. */
    private static String roundTrip(String text, String charset) throws Exception {
        return MultiReader.toString(
            new XMLInputStreamReader(new ByteArrayInputStream(text.getBytes(charset))));
    }

    @Test
    public void readsInTheEncodingThatThePrologOrByteOrderMarkGives() throws Exception {
        String latin = "<?xml version='1.0' encoding='ISO-8859-1'?><a>\u00e9</a>";
        assertEquals(latin, roundTrip(latin, "ISO-8859-1"));
        String utf16 = "<?xml version=\"1.0\" encoding=\"UTF-16\"?><a>\u00e9</a>";
        // The byte order mark is added before encoding but is absent from the expected text, so
        // the reader must drop it.
        assertEquals(utf16, roundTrip("\ufeff" + utf16, "UTF-16LE"));
        String ebcdic = "<?xml version='1.0' encoding='IBM037'?><a>\u00e9</a>";
        // IBM037 is an EBCDIC charset, so even the declaration's letters are not ASCII bytes, yet
        // the encoding must still be found.
        assertEquals(ebcdic, roundTrip(ebcdic, "IBM037"));
        // 150 spaces push the encoding attribute far from the start, so the reader must look
        // beyond the first 150 bytes to find it.
        String far = "<?xml version='1.0'" + " ".repeat(150)
            + "encoding='ISO-8859-1'?><a>\u00e9</a>";
        assertEquals(far, roundTrip(far, "ISO-8859-1"));
    }

    @Test
    public void readsUtf8Otherwise() throws Exception {
        assertEquals("<a>\u00e9</a>", roundTrip("<a>\u00e9</a>", "UTF-8"));
        assertEquals("<?xml version='1.0'?><a>\u00e9</a>",
                     roundTrip("<?xml version='1.0'?><a>\u00e9</a>", "UTF-8"));
        assertEquals("a\u00e9", roundTrip("a\u00e9", "UTF-8"));
        // Empty input gives empty text rather than an error.
        assertEquals("", roundTrip("", "UTF-8"));
    }

    @Test
    public void findsTheDeclarationAndItsEncoding() {
        assertEquals("ISO-8859-1", XMLInputStreamReader.detectEncoding(
            "<?xml version='1.0' encoding='ISO-8859-1'?>"));
        // A declaration without an encoding, and an encoding attribute on an ordinary element,
        // both give null.
        assertNull(XMLInputStreamReader.detectEncoding("<?xml version='1.0'?>"));
        assertNull(XMLInputStreamReader.detectEncoding("<a encoding='ISO-8859-1'/>"));
        assertTrue(XMLInputStreamReader.hasXMLDecl(
            "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><a/>"));
        // A declaration without its closing ?> does not count as one.
        assertFalse(XMLInputStreamReader.hasXMLDecl("<?xml version='1.0'"));
    }

    @Test
    public void anUnsupportedEncodingIsRefused() {
        // An encoding name that Java does not support surfaces as UnsupportedEncodingException,
        // either while constructing the reader or while reading.
        assertThrows(UnsupportedEncodingException.class,
            () -> roundTrip("<?xml version='1.0' encoding='x-none'?><a/>", "UTF-8"));
    }
}

/*
 * Checks that MultiReader keeps a copy of all text it has read, so the text can be had again as a
 * string or as a new reader. It also checks that reopen works only after close, after which
 * reading starts again from the beginning.
 */
package torrelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.junit.Test;

public class MultiReaderTest {

    private static String readAll(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[2];
        // The two-char buffer forces several reads, and the loop ends when read returns zero or
        // less, as it does at end of stream.
        for (int n; (n = reader.read(buffer, 0, buffer.length)) > 0; ) {
            text.append(buffer, 0, n);
        }
        return text.toString();
    }

    @Test
    public void theTextCanBeReadAgain() throws IOException {
        MultiReader reader = new MultiReader(new StringReader("some text"));
        assertEquals("some text", readAll(reader));
        assertEquals("some text", reader.getCopyAsString());
        assertEquals("some text", readAll(reader.getCopy()));
        // reopen fails while the reader is open; after close, read fails until reopen is called.
        assertThrows(IOException.class, reader::reopen);
        reader.close();
        assertTrue(reader.isClosed());
        assertThrows(IOException.class, () -> reader.read(new char[1], 0, 1));
        reader.reopen();
        assertFalse(reader.isClosed());
        assertEquals("some text", readAll(reader));
        assertEquals("more", MultiReader.toString(new StringReader("more")));
    }
}

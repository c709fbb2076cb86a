/*
 * Checks the one-line descriptions that ContentHandlerDebug builds for start and end events: a
 * String source appears as its text and a Class as its name, followed by URI, local and qualified
 * name in brackets, with null printed as null.
 */
package torrelix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContentHandlerDebugTest {

    @Test
    public void describesStartAndEndEvents() {
        assertEquals("X start: u[urn:a]  l[b]  q[p:b]",
                     ContentHandlerDebug.startElement("X", "urn:a", "b", "p:b"));
        assertEquals("java.lang.String end: u[null]  l[b]  q[b]",
                     ContentHandlerDebug.endElement(String.class, null, "b", "b"));
    }
}

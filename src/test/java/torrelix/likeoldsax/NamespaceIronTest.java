/*
 * Pins the string rules of NamespaceIron's name helpers: the prefix is what precedes the first
 * colon, the local name is everything after it, and a null argument raises
 * IllegalArgumentException with the argument-check message.
 */
package torrelix.likeoldsax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NamespaceIronTest {

    @Test
    public void namesAreSplitAndJoinedAtTheFirstColon() {
        // toNcName returns the given local name unless it is empty, in which case it takes the
        // part of the qualified name after the colon.
        assertEquals("element", NamespaceIron.toNcName("", "xsd:element"));
        assertEquals("local", NamespaceIron.toNcName("local", "xsd:element"));
        assertEquals("xsd:element", NamespaceIron.toQName("xsd", "element"));
        assertEquals("element", NamespaceIron.toQName("", "element"));
        assertTrue(NamespaceIron.isQName("a:b"));
        assertFalse(NamespaceIron.isQName("b"));
        // Only the first colon splits, so in a:b:c the prefix is a and the local name is b:c.
        assertEquals("b:c", NamespaceIron.getLocalName("a:b:c"));
        assertEquals("b", NamespaceIron.getLocalName("b"));
        assertEquals("a", NamespaceIron.getPrefix("a:b:c"));
        assertEquals("", NamespaceIron.getPrefix("b"));
    }

    @Test
    public void nullNamesAreRefused() {
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
            () -> NamespaceIron.getPrefix(null));
        // The message begins with the location QName#getPrefix and ends with the null problem
        // text.
        assertEquals("QName#getPrefix: argument 'qName' should not be null.", error.getMessage());
        assertThrows(IllegalArgumentException.class, () -> NamespaceIron.isQName(null));
        assertThrows(IllegalArgumentException.class, () -> NamespaceIron.getLocalName(null));
    }
}

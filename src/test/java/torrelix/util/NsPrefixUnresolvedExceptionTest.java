/*
 * Pins the exact messages for an unresolved namespace prefix: a prefix is quoted, the empty prefix
 * is called the default namespace, and the node is named only when one is given. The doubled
 * spaces where a part is left out belong to the expected text.
 */
package torrelix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NsPrefixUnresolvedExceptionTest {

    @Test
    public void namesThePrefixOrTheDefaultNamespaceAndTheNode() {
        assertEquals("Loc:  the namespace prefix 'p' , seen in node 'p:a', could not be resolved",
                     new NsPrefixUnresolvedException("Loc", "p", "p:a").getMessage());
        assertEquals(" the namespace prefix 'p'  could not be resolved",
                     NsPrefixUnresolvedException.nsPrefixUnresolved("p"));
        assertEquals("the default namespace , seen in node 'a', could not be resolved",
                     NsPrefixUnresolvedException.nsPrefixUnresolved("", "a"));
        assertEquals("the default namespace  could not be resolved",
                     NsPrefixUnresolvedException.nsPrefixUnresolved(""));
    }
}

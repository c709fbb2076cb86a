/*
 * Tests SAXToSOAPElement used as a handler for a parser the caller owns, and its static getName
 * helper. The handler has no result before its first parse, and each parse replaces the element
 * that getLastParse returns.
 */
package torrelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

import torrelix.likeoldsax.FriendlyNamespaceSupport;

public class SAXToSOAPElementTest {

    @Test
    public void aHandlerForOnesOwnParserKeepsTheLastRoot() throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness passes the a prefix and its URI to the handler, so the root's
        // qualified name comes back as a:first.
        factory.setNamespaceAware(true);
        SAXParser parser = factory.newSAXParser();
        SAXToSOAPElement handler = new SAXToSOAPElement();
        assertNull(handler.getLastParse());
        parser.parse(new InputSource(new StringReader("<a:first xmlns:a='urn:a'/>")), handler);
        assertEquals("a:first", handler.getLastParse().getElementName().getQualifiedName());
        // When the same handler is reused for a second document, getLastParse gives that
        // document's root and not the first one.
        parser.parse(new InputSource(new StringReader("<second><c>x</c></second>")), handler);
        assertEquals("second", handler.getLastParse().getElementName().getQualifiedName());
    }

    @Test
    public void getNameRefusesAQualifiedOrNullName() throws Exception {
        new SAXToSOAPElement();
        FriendlyNamespaceSupport namespaces = new FriendlyNamespaceSupport();
        // getName takes only a local name: a qualified one throws QNameException naming the
        // argument ncName, and null throws NullArgumentException.
        QNameException error = assertThrows(QNameException.class,
            () -> SAXToSOAPElement.getName("urn:a", "a:b", namespaces));
        assertEquals("SAXToSOAPElement#getName: argument 'ncName' with value 'a:b' "
                     + "should not be qualified.", error.getMessage());
        assertThrows(NullArgumentException.class,
            () -> SAXToSOAPElement.getName("urn:a", null, namespaces));
        // No prefix is bound in the fresh namespace context, so the name comes back unprefixed
        // even though it has a URI.
        assertEquals("b", SAXToSOAPElement.getName("urn:a", "b", namespaces).getQualifiedName());
    }
}

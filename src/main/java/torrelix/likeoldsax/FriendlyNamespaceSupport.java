package torrelix.likeoldsax;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.NamespaceSupport;

/**
 * A NamespaceSupport that declares the prefixes of SAX2 element and attribute names in the
 * current context, and that gives "" for the default namespace when none is in scope.
 */
public class FriendlyNamespaceSupport extends NamespaceSupport {

    /**
     * Declares the element's prefix ("" when unprefixed) for <code>uri</code> and returns it.
     */
    public String declareNamespaces(String uri, String localName, String qName) {
        String prefix = NamespaceIron.getPrefix(qName);
        declarePrefix(prefix, uri);
        return prefix;
    }

    /**
     * Declares the prefix of each attribute that has a namespace URI, and returns the prefixes
     * that this call bound anew, each once; a prefix already bound to the same URI is left out.
     */
    public List declareNamespaces(Attributes atts) {
        List prefixes = new ArrayList();
        for (int i = 0; i < atts.getLength(); i++) {
            String uri = atts.getURI(i);
            String prefix = NamespaceIron.getPrefix(atts.getQName(i));
            // An empty URI declares nothing: it would unbind the default namespace.
            if (uri != null && uri.length() > 0 && ! uri.equals(getURI(prefix))
                && declarePrefix(prefix, uri)) {
                prefixes.add(prefix);
            } // if.
        } // for
        return prefixes;
    }

    /**
     * As NamespaceSupport's, except that "" with no default namespace in scope gives "" (no
     * namespace) rather than null.
     */
    public String getURI(String prefix) {
        String uri = super.getURI(prefix);
        return (uri == null && "".equals(prefix))? "" : uri;
    }
}

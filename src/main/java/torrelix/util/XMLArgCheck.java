package torrelix.util;

import torrelix.likeoldsax.NamespaceIron;

/**
 * Argument checks for XML names.
 */
class XMLArgCheck {
    /**
     * Throws NullArgumentException for a null value and QNameException for a qualified one.
     */
    static void notQName(String location, String argumentName, String value) {
        if (value == null) {
            throw new NullArgumentException(location, argumentName);
        } // if.
        if (NamespaceIron.isQName(value)) {
            throw new QNameException(location, argumentName, value);
        } // if.
    }
}

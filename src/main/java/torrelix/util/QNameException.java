/*
 * Signals that a name expected to be unqualified contained a prefix; the message is ArgCheck's
 * opening text followed by "should not be qualified." Both constructors are package-private.
 */
package torrelix.util;

import unannoy.util.ArgCheck;

public class QNameException extends IllegalArgumentException {

    QNameException(String location, String argumentName) {
        super(ArgCheck.beginMessage(location, argumentName) +
      problemString());
    }

    QNameException(String location, String argumentName,
                                    String argumentValue) {
        super(ArgCheck.beginMessage(location, argumentName, argumentValue) +
        problemString());
    }
    private static String problemString()
    {
        return "should not be qualified.";
    }
}

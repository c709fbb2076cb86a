/*
 * Stand-in for the unannoy utility library, which no registry serves: only the members that
 * torrelix calls.
 */
package unannoy.util;

/**
 * Thrown for an argument that should not be null.
 */
public class NullArgumentException extends IllegalArgumentException {

    public NullArgumentException(String argumentName) {
        this(null, argumentName);
    }

    public NullArgumentException(String location, String argumentName) {
        super(ArgCheck.beginMessage(location, argumentName) + problemString());
    }

    public NullArgumentException(String location, String argumentName,
                                 String argumentValue) {
        super(ArgCheck.beginMessage(location, argumentName, argumentValue) + problemString());
    }

    private static String problemString() {
        return "should not be null.";
    }
}

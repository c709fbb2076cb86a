/*
 * Stand-in for the unannoy utility library, which no registry serves: only the members that
 * torrelix calls.
 */
package unannoy.util;

/**
 * Argument checks and the start of their error messages, which the caller ends with what is
 * wrong, for example "should not be null.".
 */
public class ArgCheck {
    /**
     * Throws NullArgumentException when <code>value</code> is null.
     */
    public static void notNull(String location, String argumentName, Object value) {
        if (value == null) {
            throw new NullArgumentException(location, argumentName);
        } // if.
    }

    /**
     * "" for a null location, else "location: ".
     */
    public static String beginMessage(String location) {
        return (location == null)? "" : location + ": ";
    }

    public static String beginMessage(String location, String argumentName) {
        return beginMessage(location) + "argument '" + argumentName + "' ";
    }

    public static String beginMessage(String location, String argumentName,
                                      String argumentValue) {
        return beginMessage(location, argumentName) + "with value '" + argumentValue + "' ";
    }
}

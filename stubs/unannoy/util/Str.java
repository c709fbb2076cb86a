/*
 * Stand-in for the unannoy utility library, which no registry serves: only the members that
 * torrelix calls.
 */
package unannoy.util;

/**
 * String tests.
 */
public class Str {
    public static boolean nullOrEmpty(String string) {
        return (string == null) || (string.length() == 0);
    }

    public static boolean notNullOrEmpty(String string) {
        return ! nullOrEmpty(string);
    }
}

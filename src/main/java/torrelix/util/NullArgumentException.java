package torrelix.util;

/**
 * Package-local variant of unannoy.util.NullArgumentException.
 */
class NullArgumentException extends unannoy.util.NullArgumentException {

    /**
     * Constructors only forward to the superclass; being package-private, they can be called only
     * from torrelix.util.
     */
    NullArgumentException(String argumentName) {
        super(argumentName);
    }

    NullArgumentException(String location, String argumentName) {
        super(location, argumentName);
    }
    NullArgumentException(String location, String argumentName,
                                    String argumentValue) {
        super(location, argumentName, argumentValue);
    }
}

package org.javia.arity;

/**
 * Stand-in for Arity's SyntaxException (the Arity library is not served): thrown when an
 * expression can not be parsed.
 */
public class SyntaxException extends Exception {
    public SyntaxException(String message, Throwable cause) {
        super(message, cause);
    }
}

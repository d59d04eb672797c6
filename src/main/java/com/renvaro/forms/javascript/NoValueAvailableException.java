package com.renvaro.forms.javascript;

/**
 * Thrown by a script API function when the value it was asked for does not exist, for example the
 * sum of an empty group. The script's calculation then has no value.
 */
public class NoValueAvailableException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoValueAvailableException() {
        super("No value available");
    }
}

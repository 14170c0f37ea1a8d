package com.ixlera.sdk.injector.net.exception;

/**
 * A received model lacks a required field or holds a value out of range.
 */
public class ValidationException extends Exception {

    private ValidationException(String message) {
        super(message);
    }

    public static ValidationException createEmptyFieldException(String field) {
        return new ValidationException("Field " + field + " is empty");
    }

    public static ValidationException createFieldNegativeException(String field) {
        return new ValidationException("Field " + field + " is negative");
    }
}

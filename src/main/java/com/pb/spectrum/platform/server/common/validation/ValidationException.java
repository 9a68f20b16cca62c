/*
 * Checked exception that signals a failed validation, built from a message alone with no cause.
 */
package com.pb.spectrum.platform.server.common.validation;

/**
 * A validation failed.
 */
public class ValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ValidationException(String message) {
        super(message);
    }
}

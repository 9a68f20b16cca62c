package com.pb.spectrum.api.cli;

/**
 * A failure of a command-line client's call.
 */
public class CliException extends Exception {

    private static final long serialVersionUID = 1L;

    public CliException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString, or null for a null cause.
     */
    public CliException(Throwable cause) {
        super(cause);
    }
}

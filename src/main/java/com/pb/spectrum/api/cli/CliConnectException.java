package com.pb.spectrum.api.cli;

/**
 * The client could not connect to the server.
 */
public class CliConnectException extends CliException {

    private static final long serialVersionUID = 1L;

    /**
     * The message becomes the cause's toString, or null for a null cause.
     */
    public CliConnectException(Throwable cause) {
        super(cause);
    }
}

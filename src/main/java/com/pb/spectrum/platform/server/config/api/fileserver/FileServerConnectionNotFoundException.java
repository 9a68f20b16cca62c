package com.pb.spectrum.platform.server.config.api.fileserver;

/**
 * Thrown when the configuration node cannot carry out a call: file server connection not found.
 */
public class FileServerConnectionNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This exception takes only a message, so an underlying cause cannot be chained.
     */
    public FileServerConnectionNotFoundException(String message) {
        super(message);
    }
}

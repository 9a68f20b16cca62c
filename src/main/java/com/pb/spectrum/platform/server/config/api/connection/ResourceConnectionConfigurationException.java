package com.pb.spectrum.platform.server.config.api.connection;

/**
 * Thrown when the configuration node cannot carry out a call: resource connection configuration.
 */
public class ResourceConnectionConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This exception takes only a message, so an underlying cause cannot be chained.
     */
    public ResourceConnectionConfigurationException(String message) {
        super(message);
    }
}

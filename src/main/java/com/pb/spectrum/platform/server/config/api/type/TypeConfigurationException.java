package com.pb.spectrum.platform.server.config.api.type;

/**
 * Thrown when the configuration node cannot carry out a call: type configuration.
 */
public class TypeConfigurationException extends Exception {

    /**
     * Fixed serial version, since exceptions are Serializable through Throwable.
     */
    private static final long serialVersionUID = 1L;

    public TypeConfigurationException(String message) {
        super(message);
    }
}

package com.pb.spectrum.platform.server.config.api.system;

/**
 * Thrown when the configuration node cannot carry out a call: local system configuration.
 */
public class LocalSystemConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This exception takes only a message; no cause can be attached.
     */
    public LocalSystemConfigurationException(String message) {
        super(message);
    }
}

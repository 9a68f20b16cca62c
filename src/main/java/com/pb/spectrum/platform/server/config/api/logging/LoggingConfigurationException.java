package com.pb.spectrum.platform.server.config.api.logging;

/**
 * Thrown when the configuration node cannot carry out a call: logging configuration.
 */
public class LoggingConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This exception takes only a message; no cause can be attached.
     */
    public LoggingConfigurationException(String message) {
        super(message);
    }
}

package com.pb.spectrum.platform.server.config.api.exposure;

/**
 * Thrown when the configuration node cannot carry out a call: exposure configuration.
 */
public class ExposureConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This exception takes only a message; no cause can be attached.
     */
    public ExposureConfigurationException(String message) {
        super(message);
    }
}

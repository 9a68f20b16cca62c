package com.pb.spectrum.platform.server.config.api.license;

/**
 * Thrown when the configuration node cannot carry out a call: license configuration.
 */
public class LicenseConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This exception takes only a message; no cause can be attached.
     */
    public LicenseConfigurationException(String message) {
        super(message);
    }
}

package com.pb.spectrum.platform.server.config.api.account;

/**
 * Thrown when the configuration node cannot carry out a call: account configuration.
 */
public class AccountConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This exception takes only a message; no cause can be attached.
     */
    public AccountConfigurationException(String message) {
        super(message);
    }
}

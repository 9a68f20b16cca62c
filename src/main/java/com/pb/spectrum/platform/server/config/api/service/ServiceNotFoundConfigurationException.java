/*
 * Checked exception for a missing service, created from a message alone with no cause.
 */
package com.pb.spectrum.platform.server.config.api.service;

/**
 * A service was not found.
 */
public class ServiceNotFoundConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceNotFoundConfigurationException(String message) {
        super(message);
    }
}

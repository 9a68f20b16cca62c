package com.pb.spectrum.platform.server.config.api.datasource.jdbc;

/**
 * Thrown when the configuration node cannot carry out a call: data source configuration.
 */
public class DataSourceConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This exception takes only a message; no cause can be attached.
     */
    public DataSourceConfigurationException(String message) {
        super(message);
    }
}

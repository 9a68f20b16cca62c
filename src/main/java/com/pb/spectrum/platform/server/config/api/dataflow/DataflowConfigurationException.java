package com.pb.spectrum.platform.server.config.api.dataflow;

/**
 * Thrown when the configuration node cannot carry out a call: dataflow configuration.
 */
public class DataflowConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This exception takes only a message; no cause can be attached.
     */
    public DataflowConfigurationException(String message) {
        super(message);
    }
}

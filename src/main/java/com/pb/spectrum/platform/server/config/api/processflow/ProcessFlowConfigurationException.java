package com.pb.spectrum.platform.server.config.api.processflow;

/**
 * Thrown when the configuration node cannot carry out a call: process flow configuration.
 */
public class ProcessFlowConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This exception takes only a message; no cause can be attached.
     */
    public ProcessFlowConfigurationException(String message) {
        super(message);
    }
}

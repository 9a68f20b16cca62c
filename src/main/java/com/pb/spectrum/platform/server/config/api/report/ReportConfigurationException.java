package com.pb.spectrum.platform.server.config.api.report;

/**
 * Thrown when the configuration node cannot carry out a call: report configuration.
 */
public class ReportConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This exception takes only a message; no cause can be attached.
     */
    public ReportConfigurationException(String message) {
        super(message);
    }
}

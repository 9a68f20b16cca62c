package com.pb.spectrum.platform.server.common.reporting;

/**
 * A report could not be compiled or generated.
 */
public class ReportException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReportException(Throwable cause) {
        super(cause);
    }

    /**
     * Keeps the given message instead of the cause's toString.
     */
    public ReportException(String message, Throwable cause) {
        super(message, cause);
    }
}

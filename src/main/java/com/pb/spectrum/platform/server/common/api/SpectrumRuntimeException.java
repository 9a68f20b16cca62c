/*
 * Unchecked counterpart of SpectrumException that carries either a message or a wrapped cause.
 */
package com.pb.spectrum.platform.server.common.api;

/**
 * An unchecked failure of the platform.
 */
public class SpectrumRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Builds the exception with a message only, so getCause() returns null.
     */
    public SpectrumRuntimeException(String message) {
        super(message);
    }

    public SpectrumRuntimeException(Throwable cause) {
        super(cause);
    }
}

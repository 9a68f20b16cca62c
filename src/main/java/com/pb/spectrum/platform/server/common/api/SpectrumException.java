package com.pb.spectrum.platform.server.common.api;

/**
 * A checked failure of the platform.
 */
public class SpectrumException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The message becomes the cause's toString, or null when the cause is null.
     */
    public SpectrumException(Throwable cause) {
        super(cause);
    }
}

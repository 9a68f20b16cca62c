package com.pb.spectrum.platform.server.common.remote;

/**
 * A remote server could not be reached or logged into.
 */
public class RemoteServerException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The message becomes the cause's toString, or null when the cause is null.
     */
    public RemoteServerException(Throwable cause) {
        super(cause);
    }
}

package com.pb.spectrum.platform.server.config.api.metadata.entity;

/**
 * Thrown when the configuration node cannot carry out a call: entity.
 */
public class EntityException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This exception takes only a message; no cause can be attached.
     */
    public EntityException(String message) {
        super(message);
    }
}

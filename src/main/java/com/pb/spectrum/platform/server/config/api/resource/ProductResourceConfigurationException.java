package com.pb.spectrum.platform.server.config.api.resource;

/**
 * Thrown when a product, a module or a product resource configuration cannot be found or stored.
 */
public class ProductResourceConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This exception takes only a message, so an underlying cause cannot be chained.
     */
    public ProductResourceConfigurationException(String message) {
        super(message);
    }
}

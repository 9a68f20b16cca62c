package com.pb.spectrum.api.metadata.connection.config;

/**
 * Configures the connections of one resource connection type.
 */
public interface ResourceConnectionConfigurator {
}

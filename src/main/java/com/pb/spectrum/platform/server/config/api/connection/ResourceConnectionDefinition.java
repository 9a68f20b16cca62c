package com.pb.spectrum.platform.server.config.api.connection;

/**
 * A resource connection definition of the configuration API.
 */
public class ResourceConnectionDefinition {
}

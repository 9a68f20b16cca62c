package com.pb.spectrum.platform.server.config.api.connection;

/**
 * A resource connection descriptor of the configuration API.
 */
public class ResourceConnectionDescriptor {
}

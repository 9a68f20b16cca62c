package com.pb.spectrum.platform.server.config.api.exposure;

/**
 * A exposed entity descriptor of the configuration API.
 */
public class ExposedEntityDescriptor {
}

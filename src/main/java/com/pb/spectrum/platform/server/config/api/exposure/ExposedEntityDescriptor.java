package com.pb.spectrum.platform.server.config.api.exposure;

/**
 * An exposed entity descriptor of the configuration API.
 */
public class ExposedEntityDescriptor {
}

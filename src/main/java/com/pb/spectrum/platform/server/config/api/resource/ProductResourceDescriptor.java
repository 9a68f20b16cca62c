package com.pb.spectrum.platform.server.config.api.resource;

/**
 * A product resource descriptor of the configuration API.
 */
public class ProductResourceDescriptor {
}

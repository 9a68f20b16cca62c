package com.pb.spectrum.platform.server.config.api.resource;

/**
 * A product module registration of the configuration API.
 */
public class ProductModuleRegistration {
}

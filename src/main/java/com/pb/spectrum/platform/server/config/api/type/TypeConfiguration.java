package com.pb.spectrum.platform.server.config.api.type;

/**
 * A type configuration of the configuration API.
 */
public class TypeConfiguration {
}

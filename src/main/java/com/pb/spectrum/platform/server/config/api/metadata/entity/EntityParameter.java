package com.pb.spectrum.platform.server.config.api.metadata.entity;

/**
 * An entity parameter of the configuration API.
 */
public class EntityParameter {
}

package com.pb.spectrum.platform.server.config.api.metadata.entity;

/**
 * A entity parameter of the configuration API.
 */
public class EntityParameter {
}

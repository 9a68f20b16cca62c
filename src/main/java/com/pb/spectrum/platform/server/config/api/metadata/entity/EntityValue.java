package com.pb.spectrum.platform.server.config.api.metadata.entity;

/**
 * A entity value of the configuration API.
 */
public class EntityValue {
}

package com.pb.spectrum.platform.server.config.api.metadata.entity;

/**
 * An entity value of the configuration API.
 */
public class EntityValue {
}

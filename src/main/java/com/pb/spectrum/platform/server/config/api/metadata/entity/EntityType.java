package com.pb.spectrum.platform.server.config.api.metadata.entity;

/**
 * An entity type of the configuration API.
 */
public class EntityType {
}

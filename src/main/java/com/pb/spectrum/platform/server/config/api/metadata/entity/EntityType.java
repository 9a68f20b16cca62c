package com.pb.spectrum.platform.server.config.api.metadata.entity;

/**
 * A entity type of the configuration API.
 */
public class EntityType {
}

package com.pb.spectrum.platform.server.config.api.flow;

/**
 * A type of flow entity.
 */
public class EntityType {
}

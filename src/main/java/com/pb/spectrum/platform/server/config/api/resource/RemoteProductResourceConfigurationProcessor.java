package com.pb.spectrum.platform.server.config.api.resource;

/**
 * A remote product resource configuration processor of the configuration API.
 */
public interface RemoteProductResourceConfigurationProcessor {
}

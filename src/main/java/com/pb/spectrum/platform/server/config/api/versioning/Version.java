package com.pb.spectrum.platform.server.config.api.versioning;

/**
 * A version of a versioned entity.
 */
public class Version {
}

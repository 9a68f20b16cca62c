package com.pb.spectrum.platform.server.config.api.license;

/**
 * A restriction update of the configuration API.
 */
public class RestrictionUpdate {
}

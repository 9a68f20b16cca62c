package com.pb.spectrum.platform.server.config.api.license;

/**
 * A license of the configuration API.
 */
public class License {
}

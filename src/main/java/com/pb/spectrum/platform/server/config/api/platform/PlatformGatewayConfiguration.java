package com.pb.spectrum.platform.server.config.api.platform;

/**
 * A platform gateway configuration of the configuration API.
 */
public class PlatformGatewayConfiguration {
}

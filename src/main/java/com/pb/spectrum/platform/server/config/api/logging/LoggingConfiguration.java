package com.pb.spectrum.platform.server.config.api.logging;

/**
 * A logging configuration of the configuration API.
 */
public class LoggingConfiguration {
}

package com.pb.spectrum.platform.server.config.api.system;

/**
 * A root directory of the configuration API.
 */
public class RootDirectory {
}

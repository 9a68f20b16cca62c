package com.pb.spectrum.platform.server.common.remote;

/**
 * Gives the definition of the local server.
 */
public interface LocalServerProvider {
}

package com.pb.spectrum.platform.server.common.remote;

/**
 * Hears about remote servers being added, updated and removed.
 */
public interface RemoteServerListener {
}

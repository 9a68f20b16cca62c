package com.pb.spectrum.platform.server.common.remote;

/**
 * Gives the definitions of the remote servers.
 */
public interface RemoteServerProvider {

    /**
     * Looks up one definition by its ServerDefinition id.
     */
    RemoteServer getRemoteServerById(String serverId);
}

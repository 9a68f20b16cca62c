package com.pb.spectrum.platform.server.common.status;

/**
 * Hears the status of the server change.
 */
public interface ServerRuntimeStatusListener {

    /**
     * Called on the thread that sets the status, before setStatus returns.
     */
    void notify(ServerRuntimeStatus.STATUS status);
}

package com.pb.spectrum.platform.server.common.status;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The status of the server; each change is told to the registered listeners.
 */
public class ServerRuntimeStatus {

    /**
     * The states of the server.
     */
    public enum STATUS {
        STARTING, RUNNING, STOPPING, STOPPED
    }

    /**
     * Copy-on-write lets listeners register while a status is being told. A listener added
     * mid-loop hears only later changes.
     */
    private final List<ServerRuntimeStatusListener> listeners = new CopyOnWriteArrayList<>();

    public void registerListener(ServerRuntimeStatusListener listener) {
        listeners.add(listener);
    }

    /**
     * The status is not stored; each call, even with the same status, tells every listener. A
     * throwing listener stops the rest.
     */
    public void setStatus(STATUS status) {
        for (ServerRuntimeStatusListener listener : listeners) {
            listener.notify(status);
        }
    }
}

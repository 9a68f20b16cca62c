package com.pb.spectrum.platform.server.common.remote;

import com.pb.spectrum.platform.server.common.api.SpectrumException;

/**
 * Does its part of the work when a remote server is added, updated or removed.
 */
public interface RemoteServerProcessor {

    void processAddEntry(RemoteServerEntry entry) throws SpectrumException;

    /**
     * Both entries are passed, so a processor can compare the current definition with the new one.
     */
    void processUpdateEntry(RemoteServerEntry currentEntry, RemoteServerEntry newEntry) throws SpectrumException;

    void processRemoveEntry(RemoteServerEntry entry) throws SpectrumException;
}

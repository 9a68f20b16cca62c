/*
 * Keeps the live RemoteServerEntry objects keyed by server id and drives a list of processors as
 * servers are added, updated, refreshed or removed. Each new or replacement entry is first probed
 * with a connection test, and processors run only when that test passes. Removal calls processors
 * in reverse order and always closes the entry. The service factory, processor list and HTTP
 * client must be set before any lifecycle method is called.
 */
package com.pb.spectrum.platform.server.common.remote;

import com.pb.spectrum.platform.server.common.api.SpectrumException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteServerSupport {
    private static final Logger logger = LoggerFactory.getLogger(RemoteServerSupport.class);

    private RemoteServiceFactory serviceFactory;
    private List<RemoteServerProcessor> entryProcessors;
    private HttpClient httpClient;

    // Map<remote server id, remote server entry>
    private Map<String, RemoteServerEntry> remoteServerEntries = Collections.synchronizedMap(new HashMap<String, RemoteServerEntry>());

    public void setEntryProcessors(List<RemoteServerProcessor> entryProcessors) {
        this.entryProcessors = entryProcessors;
    }

    public void setRemoteServiceFactory(RemoteServiceFactory serviceFactory) {
        this.serviceFactory = serviceFactory;
    }

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public RemoteServerEntry getEntry(ServerDefinition remoteServer) {
        return remoteServerEntries.get(remoteServer.getId());
    }

    /**
     * The entry is stored even when the connection test fails, in which case no processor runs and
     * false is returned. If a processor throws, the entry has not yet been stored, so the map is
     * unchanged; the remove callbacks run for cleanup and the error is wrapped in
     * SpectrumException.
     */
    public boolean remoteServerAdded(RemoteServer remoteServer) throws SpectrumException {
        logger.info("Adding {}", remoteServer.getName());
        RemoteServerEntry entry = new RemoteServerEntry(remoteServer, serviceFactory, httpClient);

        try {
            boolean success = isConnected(entry);
            if (success) {
                for (RemoteServerProcessor processor : entryProcessors) {
                    logger.info("   {}", processor.getClass().getSimpleName());
                    processor.processAddEntry(entry);
                }
            }
            remoteServerEntries.put(remoteServer.getId(), entry);
            logger.info("Added {}", remoteServer.getName());
            return success;
        } catch (Exception exc) {
            try {
                removeEntry(entry);
            } catch (Exception e) {
                logger.warn("Error removing entry after failing add", e);
            }
            entry.close();
            throw new SpectrumException(exc);
        }
    }

    /**
     * The current entry must exist. On success the old entry is closed and the map is rekeyed,
     * with the old id removed first, so a changed id leaves no stale key. On a failed test the new
     * entry is closed and the old one stays in service.
     */
    public boolean remoteServerUpdated(RemoteServer currentServer, RemoteServer newServer) throws SpectrumException {
        RemoteServerEntry currentEntry = remoteServerEntries.get(currentServer.getId());
        if (currentEntry == null) {
            throw new IllegalArgumentException("No remote server with id [" + currentServer.getId() + "] was found");
        }
        RemoteServerEntry newEntry = new RemoteServerEntry(newServer, serviceFactory, httpClient);
        boolean success = isConnected(newEntry);
        if (success) {
            for (RemoteServerProcessor processor : entryProcessors) {
                processor.processUpdateEntry(currentEntry, newEntry);
            }
            currentEntry.close();
            remoteServerEntries.remove(currentServer.getId());
            remoteServerEntries.put(newServer.getId(), newEntry);
        } else {
            newEntry.close();
        }
        return success;
    }

    /**
     * Removing from the map first means an unknown id gives null, and removeEntry then does
     * nothing.
     */
    public void remoteServerRemoved(RemoteServer currentServer) throws SpectrumException {
        RemoteServerEntry currentEntry = remoteServerEntries.remove(currentServer.getId());
        removeEntry(currentEntry);
    }

    private void removeEntry(RemoteServerEntry currentEntry) throws SpectrumException {
        if (currentEntry != null) {
            try {
                // Reverse registration order, so a processor that depends on an earlier one is
                // torn down before it.
                for (int x = entryProcessors.size() - 1; x >= 0; x--) {
                    entryProcessors.get(x).processRemoveEntry(currentEntry);
                }
            } finally {
                // Runs even when a processor throws, so the session is logged out regardless.
                currentEntry.close();
            }
        }
    }

    /**
     * Passing the same server as old and new re-tests it and swaps in a fresh entry with a new
     * session.
     */
    public boolean remoteServerRefreshed(RemoteServer remoteServer) throws SpectrumException {
        return remoteServerUpdated(remoteServer, remoteServer);
    }

    public void test(RemoteServer remoteServer) throws RemoteServerException {
        // The temporary entry is never registered, and try-with-resources logs its session out
        // after the test.
        try (RemoteServerEntry entry = new RemoteServerEntry(remoteServer, serviceFactory, httpClient);) {
            entry.test();
        }
    }

    /**
     * A failed test becomes false with a warning instead of an exception, so callers can keep the
     * server with a failed status.
     */
    private boolean isConnected(RemoteServerEntry remoteServerEntry) {
        boolean success = false;

        try {
            remoteServerEntry.test();
            success = true;
        } catch (RemoteServerException e) {
            logger.warn("Unable to connect to remote server: " + remoteServerEntry.getRemoteServer().getName());
        }
        return success;
    }

}

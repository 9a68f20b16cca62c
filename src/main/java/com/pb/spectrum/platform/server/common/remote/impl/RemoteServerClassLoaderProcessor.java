/*
 * Keeps a class loader manager in step with remote server entries. An added entry gets a class
 * loader built by the factory, registered under the entry's class loader name. An update
 * unregisters the current entry's name and then registers a fresh loader under the new entry's
 * name. A removal only unregisters the name. setClassLoaderManager has to be called before any
 * process method, because the manager field starts out null.
 */
package com.pb.spectrum.platform.server.common.remote.impl;

import com.g1.dcg.server.classloader.ClassLoaderManager;
import com.pb.spectrum.platform.server.common.api.SpectrumException;
import com.pb.spectrum.platform.server.common.remote.RemoteClassLoaderFactory;
import com.pb.spectrum.platform.server.common.remote.RemoteServerEntry;
import com.pb.spectrum.platform.server.common.remote.RemoteServerProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteServerClassLoaderProcessor implements RemoteServerProcessor {

    private static final Logger logger = LoggerFactory.getLogger(RemoteServerClassLoaderProcessor.class);
    private ClassLoaderManager classLoaderManager;
    /**
     * One factory per processor, so every entry's loader is built from the entry alone, with null
     * passed as the second argument.
     */
    private RemoteClassLoaderFactory classLoaderFactory = new RemoteClassLoaderFactory();

    public void setClassLoaderManager(ClassLoaderManager clMgr) {
        this.classLoaderManager = clMgr;
    }

    @Override
    public void processAddEntry(RemoteServerEntry entry) throws SpectrumException {
        logger.debug("Adding {}", entry.getRemoteServer().getName());
        String clName = entry.getClassLoaderName();
        classLoaderManager.register(clName, classLoaderFactory.getClassLoader(entry, null));
    }

    @Override
    public void processUpdateEntry(RemoteServerEntry currentEntry, RemoteServerEntry newEntry) throws SpectrumException {
        logger.debug("Updating {}", currentEntry.getRemoteServer().getName());
        // Unregistering first frees the old name, which the new entry may use again before the
        // register call.
        classLoaderManager.unregister(currentEntry.getClassLoaderName());
        classLoaderManager.register(newEntry.getClassLoaderName(), classLoaderFactory.getClassLoader(newEntry, null));
    }

    @Override
    public void processRemoveEntry(RemoteServerEntry entry) throws SpectrumException {
        logger.debug("Removing {}", entry.getRemoteServer().getName());
        String clName = entry.getClassLoaderName();
        classLoaderManager.unregister(clName);
    }

}

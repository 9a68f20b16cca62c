package com.g1.dcg.server.classloader;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the server's class loaders by name; a null name is allowed.
 */
public class ClassLoaderManager {

    /**
     * HashMap accepts a null key. Every access is synchronized on this manager.
     */
    private final Map<String, ClassLoader> classLoaders = new HashMap<>();

    /**
     * Replaces any loader already registered under the name.
     */
    public synchronized void register(String name, ClassLoader classLoader) {
        classLoaders.put(name, classLoader);
    }

    public synchronized void unregister(String name) {
        classLoaders.remove(name);
    }

    /**
     * @return the class loader registered under the name, or null
     */
    public synchronized ClassLoader getNamedClassLoader(String name) {
        return classLoaders.get(name);
    }
}

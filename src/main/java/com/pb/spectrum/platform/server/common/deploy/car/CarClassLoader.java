package com.pb.spectrum.platform.server.common.deploy.car;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The class loader of a CAR. A class it cannot find is looked for in the loaders of its search:
 * those of the child CARs built on it.
 */
public class CarClassLoader extends URLClassLoader {

    static {
        // Lets the JDK lock per class name instead of on the whole loader while loading.
        registerAsParallelCapable();
    }

    /**
     * Insertion order is the order in which findClass tries the children.
     */
    private final Map<String, ClassLoader> search = new LinkedHashMap<>();

    /**
     * Set while this loader asks its search, so a child that delegates back to it is not sent
     * round again.
     */
    private final ThreadLocal<Boolean> searching = new ThreadLocal<>();

    public CarClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    @Override
    public void addURL(URL url) {
        super.addURL(url);
    }

    public synchronized void addToSearch(String name, ClassLoader classLoader) {
        search.put(name, classLoader);
    }

    public synchronized void removeFromSearch(String name) {
        search.remove(name);
    }

    /**
     * @return a copy of the loaders of the search, by name
     */
    public synchronized Map<String, ClassLoader> search() {
        // A copy, so findClass walks the children without holding this loader's lock while they
        // load.
        return new LinkedHashMap<>(search);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return super.findClass(name);
        } catch (ClassNotFoundException e) {
            // Reached again through a child that delegates back here on the same thread: fail at
            // once instead of recursing.
            if (searching.get() != null) {
                throw e;
            }
            searching.set(Boolean.TRUE);
            try {
                for (ClassLoader child : search().values()) {
                    try {
                        return child.loadClass(name);
                    } catch (ClassNotFoundException ignored) {
                        // try the next child
                    }
                }
            } finally {
                searching.remove();
            }
            throw e;
        }
    }
}

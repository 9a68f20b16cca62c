package com.pb.spectrum.platform.server.common;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.List;

/**
 * A class path built from the jars or folders that classes were loaded from.
 */
public class ClassPath {

    private final List<String> entries = new ArrayList<>();

    /**
     * Adds the jar or folder the class was loaded from; a class with no code source, such as one
     * of the JDK, adds nothing.
     */
    public void add(Class<?> clazz) {
        CodeSource codeSource = clazz.getProtectionDomain().getCodeSource();
        if (codeSource == null || codeSource.getLocation() == null) {
            return;
        }
        try {
            // toURI and File decode escapes, so "file:/opt/my%20lib/a.jar" becomes "/opt/my
            // lib/a.jar".
            String entry = new File(codeSource.getLocation().toURI()).getPath();
            // Keeps the first-added order and drops duplicates, with a linear search.
            if (!entries.contains(entry)) {
                entries.add(entry);
            }
        } catch (URISyntaxException e) {
            // Thrown when the location is not a valid URI, for example one with an unescaped
            // space.
            throw new IllegalArgumentException("Unable to locate " + clazz, e);
        }
    }

    /**
     * @return the entries joined with the path separator
     */
    @Override
    public String toString() {
        // Empty when nothing was added. On Unix, two jars give "a.jar:b.jar".
        return String.join(File.pathSeparator, entries);
    }
}

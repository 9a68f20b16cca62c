package com.pb.spectrum.cli;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Gives the version of the command-line client, from the {@code version.properties} resource
 * beside this class, which the build fills with the project's version.
 */
public class VersionProvider {

    /**
     * Read once at class load. An IOException surfaces as ExceptionInInitializerError on first
     * use.
     */
    private static final String VERSION = load();

    public static String getVersion() {
        return VERSION;
    }

    private static String load() {
        Properties properties = new Properties();
        // Resolved within this class's package. A missing resource gives null, which
        // Properties.load rejects.
        try (InputStream in = VersionProvider.class.getResourceAsStream("version.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read the client's version", e);
        }
        // null when the key is absent.
        return properties.getProperty("version");
    }
}

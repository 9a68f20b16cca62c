package com.pb.spectrum.platform.server.common;

/**
 * Folders and values of the running server.
 */
public final class CommonSystemUtils {

    /**
     * The JVM's temporary folder.
     */
    public static final String TMP_DIR = System.getProperty("java.io.tmpdir");

    /**
     * The server's configuration folder: the {@code g1.server.conf.dir} system property, else
     * {@code conf} beside the server's working folder.
     */
    public static final String CONF_DIR = System.getProperty("g1.server.conf.dir", "../conf");

    /**
     * The server's version: the {@code g1.server.version} system property, else "Unknown".
     */
    public static final String VERSION = System.getProperty("g1.server.version", "Unknown");

    /**
     * Not instantiable. The constants are read once when the class loads, so later changes to the
     * system properties are never seen.
     */
    private CommonSystemUtils() {
    }
}

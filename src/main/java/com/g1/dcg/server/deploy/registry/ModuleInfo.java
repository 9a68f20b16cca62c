package com.g1.dcg.server.deploy.registry;

import java.util.Properties;

/**
 * A module of the server: its folder and the system properties its CARs see.
 */
public class ModuleInfo {

    private final String modulePath;
    private final Properties systemProperties;

    public ModuleInfo(String modulePath, Properties systemProperties) {
        this.modulePath = modulePath;
        // Kept as given, not copied, so changes through either reference show in both.
        this.systemProperties = systemProperties;
    }

    public String getModulePath() {
        return modulePath;
    }

    public Properties getSystemProperties() {
        return systemProperties;
    }
}

package com.pb.spectrum.platform.server.common.cluster;

/**
 * Identifies this node of the cluster: its host, HTTP port, SSL flag and version.
 */
public class AgentRuntimeIdentifier {

    private final String host;
    private final int port;
    private final boolean ssl;
    private final String version;

    /**
     * All fields are final and set only here, so an instance never changes and can be shared
     * between threads.
     */
    public AgentRuntimeIdentifier(String host, int port, boolean ssl, String version) {
        this.host = host;
        this.port = port;
        this.ssl = ssl;
        this.version = version;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isSsl() {
        return ssl;
    }

    public String getVersion() {
        return version;
    }
}

package com.pb.spectrum.platform.server.common.cluster;

/**
 * A member of the cluster: the host and HTTP port of its server, its version and whether it
 * serves over SSL.
 */
public class ClusterMember {

    private final String hostname;
    private final int port;
    private final String version;
    private final boolean ssl;

    /**
     * The argument order differs from AgentRuntimeIdentifier: the version comes before the SSL
     * flag.
     */
    public ClusterMember(String hostname, int port, String version, boolean ssl) {
        this.hostname = hostname;
        this.port = port;
        this.version = version;
        this.ssl = ssl;
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    public String getVersion() {
        return version;
    }

    public boolean isSsl() {
        return ssl;
    }

    @Override
    public String toString() {
        // Gives, for example, ClusterMember[node1:8080, version=1.0, ssl=true].
        return "ClusterMember[" + hostname + ":" + port + ", version=" + version + ", ssl=" + ssl + "]";
    }
}

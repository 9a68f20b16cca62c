/*
 * Mutable bean for one remote platform server, with its id inherited from ServerDefinition. It is
 * Serializable through that parent, and no field here is transient, so every one of them is part
 * of its serialized form.
 */
package com.pb.spectrum.platform.server.common.remote;

/**
 * A remote platform server: where it is, how to log into it, and the version it runs.
 */
public class RemoteServer extends ServerDefinition {

    private static final long serialVersionUID = 1L;

    private String name;
    private String host;
    /**
     * RESTEasyRemoteServiceFactory leaves the port out of the server URL when it is zero or
     * negative.
     */
    private int port;
    /**
     * When the server URL is built, true selects https and false selects http.
     */
    private boolean secure;
    private String username;
    private String password;
    /**
     * In seconds.
     */
    private int connectionTimeout;
    private String version;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * No range is checked here, so a zero or negative number of seconds is stored as given.
     */
    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}

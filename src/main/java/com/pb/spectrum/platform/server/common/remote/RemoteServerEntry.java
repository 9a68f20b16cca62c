/*
 * Wraps one configured remote server together with an HTTP session, logging in on demand before
 * creating service proxies, probing the server or fetching its version. It also builds endpoint
 * URLs that embed the session's authorization string, which RemoteClassLoaderFactory uses for its
 * loader URL. Closing the entry logs the session out.
 */
package com.pb.spectrum.platform.server.common.remote;

import com.pb.spectrum.common.spring.web.RemoteSpectrumHttpSession;

import java.io.Closeable;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.HttpClient;

public class RemoteServerEntry implements Closeable {
    private RemoteServiceFactory serviceFactory;
    private RemoteServer remoteServer;
    private RemoteSpectrumHttpSession remoteSession;

    /**
     * Only the session object is built here; no login happens until a method that needs it calls
     * login.
     */
    public RemoteServerEntry(RemoteServer remoteServer, RemoteServiceFactory serviceFactory,
            HttpClient httpClient) {
        super();
        this.remoteServer = remoteServer;
        this.serviceFactory = serviceFactory;
        remoteSession = new RemoteSpectrumHttpSession(remoteServer.getHost(), remoteServer.getPort(), remoteServer.isSecure(),
                httpClient);
    }

    public RemoteServer getRemoteServer() {
        return remoteServer;
    }

    public Object createService(Class<?> interfaceClass) {
        login();
        return serviceFactory.createService(remoteServer, interfaceClass, remoteSession.getAuthorizationHeaderString());
    }

    public String getClassLoaderName() {
        return "RemoteClassLoader." + remoteServer.getId();
    }

    /**
     * Logs in only when the session is not already logged in, so repeated service creation reuses
     * one session.
     */
    public void login() {
        if (!remoteSession.isLoggedIn()) {
            remoteSession.login(remoteServer.getUsername(), remoteServer.getPassword());
        }
    }

    /**
     * Opens a connection to the version provider URL, then asks for the version through a service
     * proxy and stores it on the server. Any failure, including login, is wrapped in
     * RemoteServerException. The timeout is configured in seconds: 30 becomes 30000 ms.
     */
    public void test() throws RemoteServerException {
        try {
            login();
            URL url = serviceFactory.createUrl(remoteServer, RemoteServerVersionProvider.class);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(remoteServer.getConnectionTimeout()*1000);
            connection.connect();
            remoteServer.setVersion(getServerVersion());
        } catch (Exception exc) {
            throw new RemoteServerException(exc);
        }
    }

    private String getServerVersion() {
        login();
        return serviceFactory.createService(remoteServer, RemoteServerVersionProvider.class,
                remoteSession.getAuthorizationHeaderString()).getServerVersion();
    }

    public String getAuthString() {
        return remoteSession.getAuthorizationHeaderString();
    }

    public String getUrl(String path, String query) {
        StringBuilder url = new StringBuilder(64);
        url.append("esauth://");
        url.append(remoteServer.getHost());
        if (remoteServer.getPort() > 0) {
            url.append(':');
            url.append(remoteServer.getPort());
        }
        if (remoteServer.isSecure()) {
            url.append("/https/");
        } else {
            url.append("/http/");
        }
        url.append(remoteSession.getAuthorizationHeaderString());
        if (path != null && path.length() > 0) {
            if (path.charAt(0) != '/') {
                url.append('/');
            }
            url.append(path);
        }
        if (query != null && query.length() > 0) {
            url.append('?');
            url.append(query);
        }

        return url.toString();
    }

    @Override
    public void close() {
        if (remoteSession != null) {
            remoteSession.logout();
        }
    }
}

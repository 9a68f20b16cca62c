package com.pb.spectrum.platform.server.common.remote.impl;

import com.pb.spectrum.platform.server.common.remote.RemoteServer;
import com.pb.spectrum.platform.server.common.remote.RemoteServiceFactory;

import java.net.MalformedURLException;
import java.net.URL;

import javax.ws.rs.Path;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.UriBuilder;

import org.apache.http.client.HttpClient;
import org.jboss.resteasy.client.ClientRequest;
import org.jboss.resteasy.client.ClientResponse;
import org.jboss.resteasy.client.ProxyFactory;
import org.jboss.resteasy.client.core.executors.ApacheHttpClient4Executor;

/**
 * Builds RESTEasy client proxies of a remote server's JAX-RS interfaces, sending every request
 * through the given HttpClient (the one that holds the TLS settings) with the session's
 * authorization.
 */
public class RESTEasyRemoteServiceFactory implements RemoteServiceFactory {

    private HttpClient httpClient;

    /**
     * Required: the client that the proxies send their requests through.
     */
    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public <T> T createService(RemoteServer remoteServer, Class<T> interfaceClass, final String authString) {
        // Each proxy gets its own executor, so it carries its own authorization on every request
        // while all proxies share one HttpClient.
        ApacheHttpClient4Executor executor = new ApacheHttpClient4Executor(httpClient) {
            @Override
            @SuppressWarnings("rawtypes")
            public ClientResponse execute(ClientRequest request) throws Exception {
                request.header(HttpHeaders.AUTHORIZATION, authString);
                return super.execute(request);
            }
        };
        // httpClient must be set before this is called, because the proxy sends its requests
        // through it.
        return ProxyFactory.create(interfaceClass, getServerUrl(remoteServer), executor);
    }

    /**
     * The server's address followed by the interface's {@link Path}.
     */
    @Override
    public URL createUrl(RemoteServer remoteServer, @SuppressWarnings("rawtypes") Class interfaceClass) throws MalformedURLException {
        return UriBuilder.fromUri(getServerUrl(remoteServer)).path(interfaceClass).build().toURL();
    }

    private String getServerUrl(RemoteServer remoteServer) {
        // A port of zero or less is left out, so the scheme's default port applies.
        return (remoteServer.isSecure() ? "https://" : "http://") + remoteServer.getHost()
                + (remoteServer.getPort() > 0 ? ":" + remoteServer.getPort() : "");
    }
}

package com.pb.spectrum.common.spring.web;

import org.apache.http.client.HttpClient;

/**
 * A session with a remote platform server, through its token endpoints.
 */
public class RemoteSpectrumHttpSession {

    public RemoteSpectrumHttpSession(String host, int port, boolean secure, HttpClient httpClient) {
    }

    public void login(String username, String password) {
        throw new UnsupportedOperationException("finished in the Remote issue");
    }

    public boolean isLoggedIn() {
        return false;
    }

    public String getAuthorizationHeaderString() {
        return null;
    }

    public void logout() {
    }
}

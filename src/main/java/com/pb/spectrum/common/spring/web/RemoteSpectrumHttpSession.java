package com.pb.spectrum.common.spring.web;

import com.pb.spectrum.platform.server.common.api.SpectrumRuntimeException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpHeaders;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A session with a remote platform server, through its token endpoints: the login trades Basic
 * credentials for a token, which later requests send as "Bearer &lt;token&gt;".
 */
public class RemoteSpectrumHttpSession {
    private static final Logger logger = LoggerFactory.getLogger(RemoteSpectrumHttpSession.class);

    private static final String LOGIN_URL = "/security/rest/token/access/session/0";
    private static final String LOGOUT_URL = "/security/rest/token/logout";

    private final String serverUrl;
    private final HttpClient httpClient;
    /**
     * Guarded by this; null means not logged in.
     */
    private String authorization;

    public RemoteSpectrumHttpSession(String host, int port, boolean secure, HttpClient httpClient) {
        this.serverUrl = (secure ? "https://" : "http://") + host + (port > 0 ? ":" + port : "");
        this.httpClient = httpClient;
    }

    /**
     * @throws SpectrumRuntimeException when the server cannot be reached or refuses the credentials
     */
    public synchronized void login(String username, String password) {
        String credentials = username + ":" + password;
        try {
            // A refused login comes back as a status of 300 or more, which get turns into an
            // IOException.
            String response = get(LOGIN_URL, "Basic " + Base64.encodeBase64String(credentials.getBytes(StandardCharsets.UTF_8)));
            // A response without access_token throws JSONException, and the earlier authorization,
            // if any, stays.
            authorization = "Bearer " + new JSONObject(response).getString("access_token");
            logger.debug("Logged into {} as {}", serverUrl, username);
        } catch (IOException | JSONException exc) {
            throw new SpectrumRuntimeException(exc);
        }
    }

    public synchronized boolean isLoggedIn() {
        return authorization != null;
    }

    /**
     * @return "Bearer &lt;token&gt;", or null when not logged in
     */
    public synchronized String getAuthorizationHeaderString() {
        return authorization;
    }

    /**
     * Ends the session on the server; a failure there is only logged, the session ends here anyway.
     */
    public synchronized void logout() {
        if (authorization != null) {
            // Only a logged-in session calls the server to log out.
            try {
                get(LOGOUT_URL, authorization);
            } catch (IOException exc) {
                logger.warn("Problem logging out of " + serverUrl, exc);
            }
            // Cleared even when the server call failed.
            authorization = null;
        }
    }

    /**
     * The response body; a status of 300 or more throws.
     */
    private String get(String path, String authorizationHeader) throws IOException {
        HttpGet request = new HttpGet(serverUrl + path);
        request.setHeader(HttpHeaders.AUTHORIZATION, authorizationHeader);
        request.setHeader(HttpHeaders.ACCEPT, "application/json");
        // BasicResponseHandler returns the body and throws HttpResponseException, an IOException,
        // for a status of 300 or more. The methods are synchronized, so one session sends one
        // request at a time.
        return httpClient.execute(request, new BasicResponseHandler());
    }
}

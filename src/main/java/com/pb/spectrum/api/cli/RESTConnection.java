package com.pb.spectrum.api.cli;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.ws.rs.core.MediaType;

import org.json.JSONObject;

/**
 * A session of the command-line client with the REST side of a platform server.
 */
public interface RESTConnection {

    /**
     * Logs into the server at the given URL and checks that its version is the client's.
     *
     * @param secured whether the connection uses TLS
     * @param properties the TLS settings
     */
    void login(URL url, String username, String password, boolean secured, Properties properties) throws CliException;

    String get(String relativeURL, MediaType responseType) throws CliException;

    InputStream get(String relativeURL) throws CliException;

    String post(String relativeURL, String content, MediaType requestType, MediaType responseType) throws CliException;

    String post(String relativeURL, JSONObject jsonObject, MediaType responseType) throws CliException;

    String put(String relativeURL, String content, MediaType requestType, MediaType responseType) throws CliException;

    /**
     * Unlike the JSONObject form of post, this takes no response type.
     */
    String put(String relativeURL, JSONObject jsonObject) throws CliException;

    String delete(String relativeURL) throws CliException;

    /**
     * Throws no CliException, unlike the other calls, so ending a session cannot fail for the
     * caller.
     */
    void logout();

    /**
     * The URL given at login.
     */
    URL getUrl();

    boolean isLoggedIn();

    String getUsername();
}

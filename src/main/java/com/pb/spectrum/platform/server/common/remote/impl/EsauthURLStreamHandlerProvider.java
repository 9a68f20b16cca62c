package com.pb.spectrum.platform.server.common.remote.impl;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;

/**
 * Opens the "esauth" URLs that {@code RemoteServerEntry.getUrl} builds for the remote class
 * loaders: {@code esauth://host:port/http|https/<authorization>/<path>} is read from
 * {@code http(s)://host:port/<path>}, with the authorization (such as "Bearer xyz", space
 * included) as the Authorization header. Registered in META-INF/services, so that
 * {@code new URL("esauth://...")} works with no setting.
 */
public class EsauthURLStreamHandlerProvider extends URLStreamHandlerProvider {

    private static final String PROTOCOL = "esauth";

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return PROTOCOL.equals(protocol) ? new Handler() : null;
    }

    private static class Handler extends URLStreamHandler {

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            // the file is /<scheme>/<authorization>/<path>[?<query>]
            String file = url.getFile();
            // Example: file /https/Bearer xyz/api/v1?x=1 gives schemeEnd 6 and authorizationEnd
            // 17, so scheme https, header "Bearer xyz" and target /api/v1?x=1.
            int schemeEnd = file.indexOf('/', 1);
            int authorizationEnd = schemeEnd < 0 ? -1 : file.indexOf('/', schemeEnd + 1);
            // The authorization cannot contain '/', since the first slash after it ends it.
            if (authorizationEnd < 0) {
                throw new MalformedURLException("Not an " + PROTOCOL + " URL: " + url);
            }
            // url.getPort() is -1 when the URL has no port, and the target then uses the scheme's
            // default.
            URL target = new URL(file.substring(1, schemeEnd), url.getHost(), url.getPort(), file.substring(authorizationEnd));
            URLConnection connection = target.openConnection();
            connection.setRequestProperty("Authorization", file.substring(schemeEnd + 1, authorizationEnd));
            return connection;
        }
    }
}

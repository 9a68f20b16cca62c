/*
 * Contract for building typed service proxies and endpoint URLs for a remote server, given its
 * authorization string.
 */
package com.pb.spectrum.platform.server.common.remote;

import java.net.MalformedURLException;
import java.net.URL;

public interface RemoteServiceFactory {
    <T> T createService(RemoteServer remoteServer, Class<T> interfaceClass, String authString);

    URL createUrl(RemoteServer remoteServer, Class interfaceClass) throws MalformedURLException;

}

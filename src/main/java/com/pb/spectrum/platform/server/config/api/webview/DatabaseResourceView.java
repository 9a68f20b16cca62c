package com.pb.spectrum.platform.server.config.api.webview;

/**
 * A database resource view of the configuration API.
 */
public class DatabaseResourceView {
}

package com.pb.spectrum.platform.server.config.api.webview;

/**
 * A file server view of the configuration API.
 */
public class FileServerView {
}

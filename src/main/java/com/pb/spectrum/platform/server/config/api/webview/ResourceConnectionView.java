package com.pb.spectrum.platform.server.config.api.webview;

/**
 * A resource connection view of the configuration API.
 */
public class ResourceConnectionView {
}

package com.pb.spectrum.platform.server.config.api.webview;

/**
 * A car view resource of the configuration API.
 */
public class CarViewResource {
}

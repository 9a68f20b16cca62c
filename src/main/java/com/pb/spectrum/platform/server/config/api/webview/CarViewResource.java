package com.pb.spectrum.platform.server.config.api.webview;

/**
 * A CAR view resource of the configuration API.
 */
public class CarViewResource {
}

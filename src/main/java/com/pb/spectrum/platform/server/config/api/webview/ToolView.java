package com.pb.spectrum.platform.server.config.api.webview;

/**
 * A tool view of the configuration API.
 */
public class ToolView {
}

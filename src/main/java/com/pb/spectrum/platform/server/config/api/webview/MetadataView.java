package com.pb.spectrum.platform.server.config.api.webview;

/**
 * A metadata view of the configuration API.
 */
public class MetadataView {
}

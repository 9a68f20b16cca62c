package com.pb.spectrum.platform.server.config.api.webview;

/**
 * A entity properties view of the configuration API.
 */
public class EntityPropertiesView {
}

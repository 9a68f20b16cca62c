package com.pb.spectrum.platform.server.config.api.webview;

/**
 * An entity properties view of the configuration API.
 */
public class EntityPropertiesView {
}

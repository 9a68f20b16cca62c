package com.pb.spectrum.platform.server.config.api.viewarchive;

/**
 * A view archive registration of the configuration API.
 */
public class ViewArchiveRegistration {
}

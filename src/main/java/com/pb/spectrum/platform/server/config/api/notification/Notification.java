package com.pb.spectrum.platform.server.config.api.notification;

/**
 * A notification of the configuration API.
 */
public class Notification {
}

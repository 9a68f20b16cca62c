package com.pb.spectrum.platform.server.config.api.notification;

/**
 * Thrown when the configuration node cannot carry out a call: notification configuration.
 */
public class NotificationConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This exception takes only a message; no cause can be attached.
     */
    public NotificationConfigurationException(String message) {
        super(message);
    }
}

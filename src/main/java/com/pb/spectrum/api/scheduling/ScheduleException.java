package com.pb.spectrum.api.scheduling;

/**
 * A task or callback could not be scheduled, found or deleted.
 */
public class ScheduleException extends Exception {

    private static final long serialVersionUID = 1L;

    public ScheduleException(String message) {
        super(message);
    }

    /**
     * The message becomes the cause's toString.
     */
    public ScheduleException(Throwable cause) {
        super(cause);
    }

    public ScheduleException(String message, Throwable cause) {
        super(message, cause);
    }
}

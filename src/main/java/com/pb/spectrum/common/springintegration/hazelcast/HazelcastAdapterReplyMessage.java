package com.pb.spectrum.common.springintegration.hazelcast;

import java.io.Serializable;

/**
 * The reply that an inbound adapter puts on the reply queue once it has handled a message: empty
 * when the handler succeeded, else holding what the handler threw.
 */
public class HazelcastAdapterReplyMessage implements Serializable {

    /**
     * Serializable because it crosses members through a Hazelcast queue, so the throwable must be
     * serializable too.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null means the handler succeeded.
     */
    private final Throwable throwable;

    public HazelcastAdapterReplyMessage(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public String toString() {
        return "HazelcastAdapterReplyMessage[throwable=" + throwable + "]";
    }
}

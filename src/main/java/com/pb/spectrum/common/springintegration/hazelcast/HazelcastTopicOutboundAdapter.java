package com.pb.spectrum.common.springintegration.hazelcast;

import com.hazelcast.core.HazelcastInstance;

import org.springframework.messaging.Message;

/**
 * Outbound adapter that publishes each message to the Hazelcast topic named by the endpoint, where
 * the {@link HazelcastTopicInboundAdapter}s of the members receive it.
 */
public class HazelcastTopicOutboundAdapter extends HazelcastOutboundEndpoint {

    /**
     * Construct a new topic outbound adapter
     * @param hz the hazelcast instance
     * @param topicName the topic to publish to
     * @param timeout the timeout in seconds to wait for receivers to respond to events
     * @param asynch flag indicating if event delivery is asynchronous
     */
    public HazelcastTopicOutboundAdapter(HazelcastInstance hz, String topicName, int timeout, boolean asynch) {
        // The timeout is in seconds.
        super(hz, topicName, timeout, asynch);
    }

    @Override
    protected void doSend(Message<?> message) {
        // publish does not wait for receivers. Any waiting for replies when synchronous happens in
        // HazelcastOutboundEndpoint.
        getHazelcastInstance().getTopic(endpointName).publish(message);
    }
}

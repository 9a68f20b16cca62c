package com.pb.spectrum.common.springintegration.hazelcast;

import com.hazelcast.core.HazelcastInstance;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.integration.endpoint.MessageProducerSupport;
import org.springframework.messaging.Message;

/**
 * Inbound adapter that receives the messages published to a Hazelcast topic and sends them to its
 * output channel. When a message names a reply queue (the {@code Hazelcast.reply.channel} header
 * set by a synchronous {@link HazelcastOutboundEndpoint}), a {@link HazelcastAdapterReplyMessage}
 * is put on that queue once the message is handled, holding what the handler threw, if anything.
 */
public class HazelcastTopicInboundAdapter extends MessageProducerSupport implements HazelcastAdapter {

    private static Log log = LogFactory.getLog(HazelcastTopicInboundAdapter.class);

    private static final String REPLY_CHANNEL_HEADER = "Hazelcast.reply.channel";

    private final HazelcastInstance hz;
    private final String topicName;
    /**
     * Set by doStart and used to remove exactly this listener in doStop.
     */
    private String registrationId;

    /**
     * Construct a new topic inbound adapter
     * @param hz the hazelcast instance
     * @param topicName the topic to receive from
     */
    public HazelcastTopicInboundAdapter(HazelcastInstance hz, String topicName) {
        this.hz = hz;
        this.topicName = topicName;
    }

    @Override
    protected void doStart() {
        // The listener runs on Hazelcast's event threads, not the caller's.
        registrationId = hz.<Message<?>>getTopic(topicName).addMessageListener(
                event -> onMessage(event.getMessageObject()));
    }

    @Override
    protected void doStop() {
        hz.getTopic(topicName).removeMessageListener(registrationId);
    }

    private void onMessage(Message<?> message) {
        if (log.isDebugEnabled()) {
            log.debug("Received message(" + topicName + "):" + message);
        }
        Throwable throwable = null;
        // Throwable is caught so that a reply is always offered. Without it, a sender waiting on
        // the queue would get no answer.
        try {
            sendMessage(message);
        } catch (Throwable e) {
            throwable = e;
        }

        // The header must be a String. Any other type makes MessageHeaders.get throw
        // IllegalArgumentException.
        String replyChannel = message.getHeaders().get(REPLY_CHANNEL_HEADER, String.class);
        if (replyChannel != null) {
            hz.getQueue(replyChannel).offer(new HazelcastAdapterReplyMessage(throwable));
        } else if (throwable != null) {
            log.error("Error handling message from " + topicName, throwable);
        }
    }
}

package com.pb.spectrum.common.springintegration.hazelcast;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.integration.dispatcher.AggregateMessageDeliveryException;
import org.springframework.integration.handler.AbstractMessageHandler;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.GenericMessage;

/**
 * Base class for Hazelcast outbound adapters. This implementation adds the
 * capability to wait for a response from the handler receiving the request
 */
public abstract class HazelcastOutboundEndpoint extends AbstractMessageHandler implements HazelcastAdapter {

    private static Log log = LogFactory.getLog(HazelcastOutboundEndpoint.class);

    protected HazelcastInstance hz;
    protected String endpointName;
    private int timeout;
    private String replyChannelName;
    private boolean asynch;
    /**
     * No setter is shown, so every synchronous send waits for one reply per cluster member.
     */
    private int expectedReplyCount = -1; //sync replyCount is set to cluster size if less than 1
    
    /**
     * Each expected reply gets its own waiting task; idle threads are reused by later sends.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Construct a new outboud endpoint
     * @param hz the hazelcast instance
     * @param endpointName the endpoint name
     * @param timeout the timeout to wait for receivers to respond to events
     * @param asynch flag indicating if event delivery is asynchronous
     */
    public HazelcastOutboundEndpoint(HazelcastInstance hz, String endpointName, int timeout, boolean asynch) {
        this.hz = hz;
        this.endpointName = endpointName;
        this.timeout = timeout;
        this.asynch = asynch;
    }

    /**
     * Sets the channel to receive replies. Will generate a random queue name if not specified
     * @param value the reply channel name
     */
    public void setReplyChannelName(String value) {
        this.replyChannelName = value;
    }

    /**
     * Returns the hazelcast instance
     * @return the hazelcast instnace
     */
    protected HazelcastInstance getHazelcastInstance() {
        return hz;
    }

    @Override
    protected void handleMessageInternal(Message<?> message) throws Exception {

        if (log.isDebugEnabled()) {
            log.debug("Sending message(" + endpointName + "):" + message);
        }

        try {
            if (asynch) {
                sendAsynch(message);
            } else {
                // With 3 members in the cluster and no positive expected count, three replies are
                // awaited.
                int replyCount = expectedReplyCount > 0 ? expectedReplyCount : hz.getCluster().getMembers().size();
                sendSynch(message, replyCount);
            }
        } catch (ExecutionException e) {

            if (log.isDebugEnabled()) {
                log.debug("Exception publishing to " + endpointName, e);
            }

            // Only the cause is rethrown, so callers see the consumer's exception. A rethrow from
            // this catch is not caught by the catch block below.
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            } else {
                throw new Exception(e.getCause());
            }

        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("Error publishing to " + endpointName, e);
            }
            throw e;
        }
    }


    /**
     * Sends the message to downstream consumers
     * @param message the message
     */
    protected abstract void doSend(Message<?> message);
    
    /**
     * Sends the message to downstream destination
     * @param message the message
     */
    private void sendAsynch(Message<?> message) {
        doSend(message);
    }

    /**
     * Sends the message and waits for reply
     * @param message the message to send downstream
     * @param expectedReplyCount the number of replies expected from consumers
     * @throws InterruptedException indicates waiting for reply was interrupted
     * @throws ExecutionException indicates a problem waiting for reply
     * @throws TimeoutException indicates timeout waiting for reply
     */
    private void sendSynch(Message<?> message, int expectedReplyCount) throws InterruptedException, ExecutionException, TimeoutException {

        Map<String, Object> headers = new HashMap<String, Object>();
        for (String key : message.getHeaders().keySet()) {
            headers.put(key, message.getHeaders().get(key));
        }
        
        boolean tempReply = replyChannelName == null;
        // A random queue name per call keeps concurrent sends from reading each other's replies.
        // Only this temporary queue is destroyed afterwards; a configured reply queue is kept.
        String replyChannel = !tempReply ? replyChannelName : "HazelcastTopicInboundAdapter.reply." + UUID.randomUUID().toString();

        //Set the reply channel so inbound adapter knows what queue to place results on
        headers.put("Hazelcast.reply.channel", replyChannel);
        Message<?> newMessage = new GenericMessage<Object>(message.getPayload(), headers);

        //Create a reply queue used to accept responses from our target topic
        IQueue<HazelcastAdapterReplyMessage> replyQueue = hz.getQueue(replyChannel);

        try {
            //Since we cant be sure how many replies we will receive (assuming timeouts) we will create 1 listener for each expected responder
            List<Future<Object>> futures = new ArrayList<Future<Object>>();
            // Waiters are submitted before the send, so each poll's timeout clock starts before
            // any reply can arrive.
            for (int x = 0; x < expectedReplyCount; x++) {
                ReplyWaiter waiter = new ReplyWaiter(replyQueue);
                futures.add(executor.submit(waiter));
            }

            //Now let the message go downstream
            doSend(newMessage);

            //Wait for all responses
            waitForReply(message, futures);


        } finally {
            if (tempReply) {
                replyQueue.destroy();
            }
        }
    }

    /**
     * Waits for all responses to arrive and raises any exceptions received
     * @param message the original message
     * @param futures the pending replies
     */
    protected void waitForReply(Message<?> message, List<Future<Object>> futures) throws InterruptedException, TimeoutException {
        List<Exception> exceptions = new ArrayList<Exception>();

        for (Future<Object> future : futures) {
            try {
                // The waiter polls for timeout seconds, so get allows one more second for the
                // waiter's own timeout exception to come back. For example, timeout 30 gives get
                // 31 seconds.
                future.get(timeout + 1, TimeUnit.SECONDS); //Need to give this guy 1 more second to timeout on its side
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug("Error occurred waiting for response from queue " + endpointName, e);
                }

                //Get the cause
                Throwable throwable = getCause(e);
                // Unwrapping to the root cause keeps the consumer's exception rather than the
                // ExecutionException around it; a non-Exception throwable is wrapped.
                exceptions.add((throwable instanceof Exception) ? (Exception) throwable : new Exception(throwable));
            }
        }

        // Every future is awaited before anything is thrown, so the aggregate holds one entry per
        // failed or timed-out responder.
        if (exceptions.size() > 0) {
            throw new AggregateMessageDeliveryException(message, "Error delivering distributed message ", exceptions);
        }
    }
    
    /**
     * Gets the originating exception
     * @param e the throwable
     * @return the root cause
     */
    private Throwable getCause(Throwable e) {
        
        // Follows getCause down to the last link; a throwable without a cause is returned as is,
        // and null returns null.
        Throwable cause = e;
        
        if (e != null && e.getCause() != null)
            cause = getCause(e.getCause());
        
        return cause;
    }

    /**
     * Inner class to wait for one reply from one consumer. Throw any exception
     * raised by the consumer, else peacefully continue
     */
    private class ReplyWaiter implements Callable<Object> {

        private IQueue<HazelcastAdapterReplyMessage> replyQueue;

        ReplyWaiter(IQueue<HazelcastAdapterReplyMessage> queue) {
            replyQueue = queue;
        }

        /**
         * Retrieve the reply from the queue
         * @throws Exception
         */
        @Override
        public Object call() throws Exception {
            try {
                // poll returns null when nothing arrives within timeout seconds, which is reported
                // as a timeout.
                HazelcastAdapterReplyMessage reply = replyQueue.poll(timeout, TimeUnit.SECONDS);

                if (log.isDebugEnabled()) {
                    log.debug("Reply=" + reply);
                }

                if (reply == null) {
                    throw new Exception("Timeout occurred waiting for response ");
                } else if (reply.getThrowable() != null) {
                    throw reply.getThrowable();
                }
            } catch (Exception e) {
                throw e;
            } catch (Throwable e) {
                // A throwable sent in a reply that is not an Exception, such as an Error, is
                // wrapped so it can leave call().
                throw new RuntimeException(e);
            }

            return null;
        }
    }
}

/*
 * Joins two Hazelcast members, gives each an inbound adapter on the topic "events", and sends
 * through an outbound adapter on the first member. Each inbound adapter feeds a DirectChannel
 * whose handler records "member:payload" in a shared queue; special payloads make a handler block
 * on a latch ("wait"), sleep on one member ("slow X") or throw on one member ("fail X"). With its
 * last argument false, the outbound adapter waits for every member and gathers failures into an
 * AggregateMessageDeliveryException; with true it returns without waiting. Members are created
 * through HazelcastClusterManagerTest's helpers, and every instance is shut down after each test.
 */
package com.pb.spectrum.common.springintegration.hazelcast;

import static com.pb.spectrum.platform.server.common.cluster.hazelcast.HazelcastClusterManagerTest.info;
import static com.pb.spectrum.platform.server.common.cluster.hazelcast.HazelcastClusterManagerTest.member;
import static org.junit.Assert.*;

import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.springframework.integration.channel.DirectChannel;
import org.springframework.integration.dispatcher.AggregateMessageDeliveryException;
import org.springframework.messaging.support.GenericMessage;

public class HazelcastTopicAdapterTest {

    /**
     * A thread-safe queue because handlers run on the members' threads, not the test thread.
     */
    private final BlockingQueue<String> handled = new LinkedBlockingQueue<>();
    /**
     * Counted down only once, near the end of the test; until then every "wait" handler blocks for
     * up to 10 seconds.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    private void inbound(HazelcastInstance hz, String name) {
        DirectChannel channel = new DirectChannel();
        channel.subscribe(message -> {
            String payload = (String) message.getPayload();
            try {
                // The waits come before the failure check, so a blocked or slow handler delays its
                // result but does not change it.
                if (payload.equals("wait")) release.await(10, TimeUnit.SECONDS);
                if (payload.equals("slow " + name)) Thread.sleep(2500);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            if (payload.equals("fail " + name)) throw new IllegalStateException("failed on " + name);
            handled.add(name + ":" + payload);
        });
        HazelcastTopicInboundAdapter adapter = new HazelcastTopicInboundAdapter(hz, "events");
        adapter.setOutputChannel(channel);
        adapter.afterPropertiesSet();
        adapter.start();
    }

    /**
     * Only one member is made to fail in each case, so exactly one aggregated exception is
     * expected, and that exception is returned for further checks.
     */
    private Exception sendFails(HazelcastTopicOutboundAdapter outbound, String payload) {
        try {
            outbound.handleMessage(new GenericMessage<>(payload));
        } catch (AggregateMessageDeliveryException e) {
            assertEquals(1, e.getAggregatedExceptions().size());
            return e.getAggregatedExceptions().get(0);
        }
        throw new AssertionError("send of " + payload + " did not fail");
    }

    @After
    public void shutdown() {
        Hazelcast.shutdownAll();
    }

    @Test
    public void sendsToEveryMemberAndWaitsForReplies() throws Exception {
        HazelcastInstance a = member(info(9001, false)), b = member(info(9002, false));
        inbound(a, "A");
        inbound(b, "B");
        // Because the last argument is false, handleMessage returns only after both members have
        // handled the message, which is why the size check right after can expect 2.
        HazelcastTopicOutboundAdapter sync = new HazelcastTopicOutboundAdapter(a, "events", 1, false);

        sync.handleMessage(new GenericMessage<>("hello"));
        assertEquals(2, handled.size());
        assertTrue(handled.containsAll(java.util.Arrays.asList("A:hello", "B:hello")));

        Exception thrown = sendFails(sync, "fail B");
        assertTrue(thrown instanceof IllegalStateException);
        assertEquals("failed on B", thrown.getMessage());

        // B sleeping for 2500 ms makes the send fail with an exception whose message starts with
        // "Timeout occurred", rather than with B's own result.
        assertTrue(sendFails(sync, "slow B").getMessage().startsWith("Timeout occurred"));

        handled.clear();
        // With true as the last argument, handleMessage returns while both handlers are still
        // blocked on the latch, so nothing is recorded yet; releasing the latch lets both finish,
        // and one poll is made for each.
        new HazelcastTopicOutboundAdapter(a, "events", 1, true).handleMessage(new GenericMessage<>("wait"));
        assertTrue(handled.isEmpty());
        release.countDown();
        assertNotNull(handled.poll(10, TimeUnit.SECONDS));
        assertNotNull(handled.poll(10, TimeUnit.SECONDS));
    }
}

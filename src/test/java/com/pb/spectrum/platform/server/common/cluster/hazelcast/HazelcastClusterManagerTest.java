/*
 * Builds real Hazelcast members on loopback through HazelcastInstanceFactoryBean and wraps them in
 * HazelcastClusterManager to check membership, member attributes, listener events and the local
 * node identifier. info and member are public and static so HazelcastTopicAdapterTest can build
 * members the same way. The one test joins a second member, expects listener events from it,
 * checks what each side sees, then changes its status and shuts it down. After each test every
 * instance is shut down and the version property is cleared so later tests start clean.
 */
package com.pb.spectrum.platform.server.common.cluster.hazelcast;

import static org.junit.Assert.*;

import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.pb.spectrum.platform.server.common.cluster.*;
import com.pb.spectrum.platform.server.common.status.ServerRuntimeStatus;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class HazelcastClusterManagerTest {

    /** This node's settings: HTTP(S) port, SSL flag, a cluster on loopback. */
    public static ClusterInfo info(int port, boolean ssl) {
        HttpInfo http = new HttpInfo();
        http.setHttpPort(port);
        http.setHttpsPort(port);
        http.setHttpsEnabled(ssl);
        ClusterInfo info = new ClusterInfo();
        info.setHttpInfo(http);
        info.setClusterName("test");
        info.setClusterEnabled(true);
        info.setClusterSeeds("127.0.0.1");
        info.setClusterAddress("127.0.0.1");
        return info;
    }

    /** A member made by the factory from its own ClusterInfo. */
    public static HazelcastInstance member(ClusterInfo info) throws Exception {
        // These Hazelcast system properties must be set before the factory builds the instance:
        // bind only to the configured address, skip phone-home, and join without waiting, so tests
        // do not stall.
        System.setProperty("hazelcast.socket.bind.any", "false");
        System.setProperty("hazelcast.phone.home.enabled", "false");
        System.setProperty("hazelcast.wait.seconds.before.join", "0");
        HazelcastInstanceFactoryBean factory = new HazelcastInstanceFactoryBean();
        factory.setClusterInfo(info);
        return factory.getObject();
    }

    /**
     * start is called only after the instance, cluster info, status and membership listener are
     * all set.
     */
    private static HazelcastClusterManager manager(HazelcastInstance hz, ClusterInfo info, ServerRuntimeStatus status) {
        HazelcastClusterManager manager = new HazelcastClusterManager();
        manager.setHazelcastInstance(hz);
        manager.setClusterInfo(info);
        manager.setServerStatus(status);
        manager.setMembershipListener(new HazelcastMembershipListener());
        manager.start();
        return manager;
    }

    /**
     * Turns each callback into a string keyed by the member's port, so tests can compare events as
     * plain strings.
     */
    private static class Recorder implements ClusterMembershipListener {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override
        public void memberAdded(ClusterMember m) {
            events.add("added " + m.getPort());
        }

        @Override
        public void memberRemoved(ClusterMember m) {
            events.add("removed " + m.getPort());
        }

        @Override
        public void memberAttributeChanged(ClusterMember m, String key, Object value, boolean removed) {
            events.add(key + " " + m.getPort() + " " + value + " " + removed);
        }

        /**
         * Waits up to 20 seconds and returns null on timeout, so a missing event fails the
         * assertEquals instead of hanging the test.
         */
        String next() throws InterruptedException {
            return events.poll(20, TimeUnit.SECONDS);
        }
    }

    @After
    public void shutdown() {
        Hazelcast.shutdownAll();
        System.clearProperty("g1.server.version");
    }

    @Test
    public void membersStatusAndListeners() throws Exception {
        // Set before any member is built; each member then reports "7.1" as its version.
        System.setProperty("g1.server.version", "7.1");
        ClusterInfo infoA = info(9001, false), infoB = info(9002, true);
        HazelcastClusterManager a = manager(member(infoA), infoA, new ServerRuntimeStatus());
        Recorder heard = new Recorder(), unregistered = new Recorder();
        a.register(heard);
        a.register(unregistered);

        ServerRuntimeStatus statusB = new ServerRuntimeStatus();
        HazelcastInstance hzB = member(infoB);
        HazelcastClusterManager b = manager(hzB, infoB, statusB);
        // B joining fires "added" on both of a's listeners; after that, one listener is
        // unregistered so later events must reach only the other.
        assertEquals("added 9002", heard.next());
        assertEquals("added 9002", unregistered.next());
        a.unregister(unregistered);

        for (HazelcastClusterManager m : new HazelcastClusterManager[] {a, b}) {
            assertEquals(2, m.getNodeCount());
            assertEquals(2, m.listMembers().size());
            for (ClusterMember member : m.listMembers()) {
                assertEquals("127.0.0.1", member.getHostname());
                assertEquals("7.1", member.getVersion());
                // Only infoB was built with SSL, so isSsl is true just for the member on 9002.
                assertEquals(member.getPort() == 9002, member.isSsl());
            }
        }
        // The ports sum to 9001 + 9002, which checks that one member of each is listed without
        // relying on list order.
        assertEquals(9001 + 9002, a.listMembers().get(0).getPort() + a.listMembers().get(1).getPort());
        AgentRuntimeIdentifier id = b.getNodeIdentifier();
        assertEquals("127.0.0.1", id.getHost());
        assertEquals(9002, id.getPort());
        assertTrue(id.isSsl());
        assertEquals("7.1", id.getVersion());

        // Changing B's status is seen on a as a change of the attribute "spectrum.member.status"
        // to RUNNING, with removed false.
        statusB.setStatus(ServerRuntimeStatus.STATUS.RUNNING);
        assertEquals("spectrum.member.status 9002 RUNNING false", heard.next());
        hzB.shutdown();
        assertEquals("removed 9002", heard.next());
        // The listener removed earlier must get neither the status change nor the removal.
        assertTrue(unregistered.events.isEmpty());

        ClusterInfo standalone = info(9003, false);
        standalone.setClusterEnabled(false);
        // With clustering disabled, the new member stays alone instead of joining, and a still
        // counts only itself after B left.
        assertEquals(1, member(standalone).getCluster().getMembers().size());
        assertEquals(1, a.getNodeCount());
    }
}

/*
 * Passes Hazelcast membership and attribute events on to the platform's listeners. Each event's
 * Hazelcast member is converted once by HazelcastClusterUtil.createClusterMember, and that one
 * ClusterMember goes to every registered listener in registration order. Listeners may be
 * registered or unregistered at any time, even while an event is being delivered.
 */
package com.pb.spectrum.platform.server.common.cluster.hazelcast;

import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;
import com.pb.spectrum.platform.server.common.cluster.ClusterMember;
import com.pb.spectrum.platform.server.common.cluster.ClusterMembershipListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns the Hazelcast membership events into {@link ClusterMember}s and passes them to the
 * registered {@link ClusterMembershipListener}s.
 */
public class HazelcastMembershipListener implements MembershipListener {

    /**
     * Copy-on-write, so each dispatch loop walks a snapshot: a register or unregister during
     * delivery does not throw and does not change who hears the current event.
     */
    private final List<ClusterMembershipListener> listeners = new CopyOnWriteArrayList<>();

    public void register(ClusterMembershipListener listener) {
        // A listener registered twice is called twice per event, and unregister removes only one
        // of its entries.
        listeners.add(listener);
    }

    public void unregister(ClusterMembershipListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void memberAdded(MembershipEvent event) {
        ClusterMember member = HazelcastClusterUtil.createClusterMember(event.getMember());
        for (ClusterMembershipListener listener : listeners) {
            listener.memberAdded(member);
        }
    }

    @Override
    public void memberRemoved(MembershipEvent event) {
        ClusterMember member = HazelcastClusterUtil.createClusterMember(event.getMember());
        for (ClusterMembershipListener listener : listeners) {
            listener.memberRemoved(member);
        }
    }

    @Override
    public void memberAttributeChanged(MemberAttributeEvent event) {
        ClusterMember member = HazelcastClusterUtil.createClusterMember(event.getMember());
        // True only for a REMOVE operation and false for any other type, so listeners can tell an
        // attribute being dropped from one being set.
        boolean removed = event.getOperationType() == com.hazelcast.cluster.MemberAttributeOperationType.REMOVE;
        for (ClusterMembershipListener listener : listeners) {
            listener.memberAttributeChanged(member, event.getKey(), event.getValue(), removed);
        }
    }
}

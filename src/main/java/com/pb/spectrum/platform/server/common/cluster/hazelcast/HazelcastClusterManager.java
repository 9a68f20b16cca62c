/*
 * Connects the server's cluster abstraction to a Hazelcast instance: the setters must supply the
 * Hazelcast instance, membership listener, server status and cluster info before start() is
 * called. start() attaches the membership listener to the Hazelcast cluster, builds the local node
 * identifier, and subscribes this manager both to that listener (so it logs joins, leaves and
 * status changes) and to the server status (so each status change is written as an attribute on
 * the local member). Member listings come straight from the live Hazelcast cluster and are
 * converted by HazelcastClusterUtil.
 */
package com.pb.spectrum.platform.server.common.cluster.hazelcast;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;
import com.pb.spectrum.platform.server.common.cluster.AgentRuntimeIdentifier;
import com.pb.spectrum.platform.server.common.cluster.ClusterInfo;
import com.pb.spectrum.platform.server.common.cluster.ClusterManager;
import com.pb.spectrum.platform.server.common.cluster.ClusterMember;
import com.pb.spectrum.platform.server.common.cluster.ClusterMembershipListener;
import com.pb.spectrum.platform.server.common.status.ServerRuntimeStatus;
import com.pb.spectrum.platform.server.common.status.ServerRuntimeStatusListener;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HazelcastClusterManager implements ClusterManager, ClusterMembershipListener, ServerRuntimeStatusListener {

    private static final Logger logger = LoggerFactory.getLogger(HazelcastClusterManager.class);

    private HazelcastMembershipListener membershipListener;
    private HazelcastInstance hazelcastInstance;
    private AgentRuntimeIdentifier agentIdentifier;
    private ServerRuntimeStatus serverStatus;
    private ClusterInfo clusterInfo;

    public void setMembershipListener(HazelcastMembershipListener membershipListener) {
        this.membershipListener = membershipListener;
    }

    public void setHazelcastInstance(HazelcastInstance hazelcastInstance) {
        this.hazelcastInstance = hazelcastInstance;
    }

    public void setServerStatus(ServerRuntimeStatus serverStatus) {
        this.serverStatus = serverStatus;
    }

    public void setClusterInfo(ClusterInfo clusterInfo) {
        this.clusterInfo = clusterInfo;
    }

    public void start() {
        if (membershipListener == null)
            throw new IllegalStateException("membershipListener cannot be null");
        // Hazelcast starts delivering events to the listener here, but this manager only joins the
        // listener's subscribers at the end of start().
        hazelcastInstance.getCluster().addMembershipListener(membershipListener);

        // If the identifier cannot be built, the error is only logged at debug level and
        // agentIdentifier stays null, so getNodeIdentifier() then returns null.
        try {
            agentIdentifier = createIdentifier();
        } catch (IllegalAccessException e) {
            logger.debug("{}: {}", HazelcastClusterManager.class, e.getMessage());
        }
        membershipListener.register(this);
        // From here on notify() receives each server status change.
        serverStatus.registerListener(this);
    }

    @Override
    public void register(ClusterMembershipListener clusterMembershipListener) {
        logger.info("Cluster membership listener registered: {}", clusterMembershipListener);
        // External listeners are added to the same Hazelcast-backed listener, so they get the same
        // events this manager does.
        membershipListener.register(clusterMembershipListener);
    }

    @Override
    public void unregister(ClusterMembershipListener clusterMembershipListener) {
        membershipListener.unregister(clusterMembershipListener);
        logger.info("Cluster membership listener unregistered: {}", clusterMembershipListener);
    }

    @Override
    public AgentRuntimeIdentifier getNodeIdentifier() {
        return agentIdentifier;
    }

    private AgentRuntimeIdentifier createIdentifier() throws IllegalAccessException {
        Member localMember = hazelcastInstance.getCluster().getLocalMember();
        // The host comes from the local member's socket address, the port and SSL flag from
        // clusterInfo, and the version from the g1.server.version system property, which falls
        // back to "Unknown" when unset.
        return new AgentRuntimeIdentifier(localMember.getSocketAddress().getHostString(), getHttpPort(), clusterInfo.getHttpInfo().isSsl(), System.getProperty("g1.server.version", "Unknown"));
    }

    @Override
    public void notify(ServerRuntimeStatus.STATUS status) {
        // The status is stored on the local Hazelcast member, so other nodes can read it and get a
        // memberAttributeChanged event keyed by STATUS_ATTRIBUTE.
        hazelcastInstance.getCluster().getLocalMember().setStringAttribute(HazelcastClusterUtil.STATUS_ATTRIBUTE, status.name());
    }

    @Override
    public void memberAdded(ClusterMember member) {
        logger.info(getClusterMemberDisplay(member) + " added");
        logMembers();
    }

    @Override
    public void memberRemoved(ClusterMember member) {
        logger.info(getClusterMemberDisplay(member) + " removed");
        logMembers();
    }

    @Override
    public void memberAttributeChanged(ClusterMember member, String key, Object value, boolean removed) {
        // Only the status attribute is logged; other attributes and the removed flag are not
        // checked.
        if (HazelcastClusterUtil.STATUS_ATTRIBUTE.equals(key)) {
            logger.info(getClusterMemberDisplay(member) + " status: " + value);
        }
    }

    private String getClusterMemberDisplay(ClusterMember member) {
        return "Member [" + member.getHostname() + "]" + ":" + member.getPort();
    }

    private void logMembers() {
        // Logged at debug level under the Hazelcast group name from the instance's config.
        logger.debug("Current Members (" + hazelcastInstance.getConfig().getGroupConfig().getName() + ") :");
        for (Member member : hazelcastInstance.getCluster().getMembers()) {
            logger.debug("  " + member);
        }
    }

    /**
     * Returns the HTTP default port from cluster info.
     */
    private int getHttpPort() {
        return clusterInfo.getHttpInfo().getDefaultPort();
    }

    @Override
    public List<ClusterMember> listMembers() {
        List<ClusterMember> ret = new ArrayList<>();
        for (Member m : hazelcastInstance.getCluster().getMembers()) {
            // Conversion reads the member's port attribute, so each member must have published it.
            ret.add(HazelcastClusterUtil.createClusterMember(m));
        }
        return ret;
    }

    @Override
    public int getNodeCount() {
        // Hazelcast's member set includes the local member, so a lone node reports 1.
        return hazelcastInstance.getCluster().getMembers().size();
    }
}

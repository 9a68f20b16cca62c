/*
 * Contract for identifying this node, managing membership listeners, and listing or counting
 * cluster members.
 */
package com.pb.spectrum.platform.server.common.cluster;

import java.util.List;

public interface ClusterManager {
	AgentRuntimeIdentifier getNodeIdentifier();
	void register(ClusterMembershipListener listener);
	void unregister(ClusterMembershipListener listener);
	List<ClusterMember> listMembers();
	int getNodeCount();
}

package com.pb.spectrum.platform.server.common.cluster;

/**
 * Hears members join and leave the cluster and change their attributes.
 */
public interface ClusterMembershipListener {

    void memberAdded(ClusterMember member);

    void memberRemoved(ClusterMember member);

    /**
     * removed tells a dropped key apart from one that was set or changed.
     */
    void memberAttributeChanged(ClusterMember member, String key, Object value, boolean removed);
}

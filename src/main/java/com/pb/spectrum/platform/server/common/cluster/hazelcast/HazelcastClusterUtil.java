/*
 * Holds the attribute keys that nodes publish on their Hazelcast member, and builds a
 * ClusterMember from a member's socket host plus those attributes.
 */
package com.pb.spectrum.platform.server.common.cluster.hazelcast;

import com.hazelcast.core.Member;
import com.pb.spectrum.platform.server.common.cluster.ClusterMember;

class HazelcastClusterUtil {
    static final String PORT_ATTRIBUTE = "spectrum.member.port";
    static final String VERSION_ATTRIBUTE = "spectrum.member.version";
    static final String STATUS_ATTRIBUTE = "spectrum.member.status";
    static final String SPECTRUM_IS_SSL = "spectrum.is.ssl";

    static ClusterMember createClusterMember(Member member) {
        String hostname = member.getSocketAddress().getHostString();
        String port = member.getStringAttribute(PORT_ATTRIBUTE);
        String version = member.getStringAttribute(VERSION_ATTRIBUTE);
        // A missing attribute, or any value other than "true" in any case, gives false.
        boolean isSsl = Boolean.valueOf(member.getStringAttribute(SPECTRUM_IS_SSL));
        // Integer.valueOf throws NumberFormatException when the port attribute is missing or not
        // numeric.
        return new ClusterMember(hostname, Integer.valueOf(port), version, isSsl);
    }
}

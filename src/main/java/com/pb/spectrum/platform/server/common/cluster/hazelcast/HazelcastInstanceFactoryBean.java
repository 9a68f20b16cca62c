package com.pb.spectrum.platform.server.common.cluster.hazelcast;

import com.hazelcast.config.Config;
import com.hazelcast.config.JoinConfig;
import com.hazelcast.config.MemberAttributeConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.pb.spectrum.platform.server.common.cluster.ClusterInfo;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;

/**
 * Creates this node's Hazelcast member from its {@link ClusterInfo}: the cluster name is the group,
 * the seeds are joined over TCP/IP when the cluster is enabled (the node stands alone otherwise),
 * and the member publishes its HTTP port, version and SSL flag for {@link HazelcastClusterUtil}.
 */
public class HazelcastInstanceFactoryBean implements FactoryBean<HazelcastInstance> {

    private static final Logger logger = LoggerFactory.getLogger(HazelcastInstanceFactoryBean.class);

    private ClusterInfo clusterInfo;

    public void setClusterInfo(ClusterInfo clusterInfo) {
        this.clusterInfo = clusterInfo;
    }

    @Override
    public HazelcastInstance getObject() throws Exception {
        Config config = new Config();
        // With no cluster name, Hazelcast's default group name stays in place.
        if (clusterInfo.getClusterName() != null) {
            config.getGroupConfig().setName(clusterInfo.getClusterName());
        }
        JoinConfig join = config.getNetworkConfig().getJoin();
        // Multicast is always off, so members find each other only through the TCP/IP seeds; with
        // the cluster disabled as well, this node forms a cluster of its own.
        join.getMulticastConfig().setEnabled(false);
        join.getTcpIpConfig().setEnabled(clusterInfo.isClusterEnabled()).setMembers(clusterInfo.getClusterSeeds());
        // A blank address leaves Hazelcast free to choose the interface; otherwise it binds only
        // to the one given.
        if (StringUtils.isNotBlank(clusterInfo.getClusterAddress())) {
            config.getNetworkConfig().getInterfaces().setEnabled(true).addInterface(clusterInfo.getClusterAddress());
        }

        MemberAttributeConfig attributes = config.getMemberAttributeConfig();
        // Other members learn this node's HTTP port, version and SSL flag only from these
        // attributes, so the keys must stay those HazelcastClusterUtil reads.
        attributes.setStringAttribute(HazelcastClusterUtil.PORT_ATTRIBUTE, String.valueOf(clusterInfo.getClusterPort()));
        // Without the system property the version is published as "Unknown".
        attributes.setStringAttribute(HazelcastClusterUtil.VERSION_ATTRIBUTE, System.getProperty("g1.server.version", "Unknown"));
        attributes.setStringAttribute(HazelcastClusterUtil.SPECTRUM_IS_SSL, String.valueOf(clusterInfo.getHttpInfo().isSsl()));

        if (logger.isDebugEnabled()) {
            logger.debug("Hazelcast (group=" + config.getGroupConfig().getName() + ", seeds=" + clusterInfo.getClusterSeeds()
                    + ", interface=" + clusterInfo.getClusterAddress() + ", attributes=" + attributes.getAttributes() + ")");
        }
        return Hazelcast.newHazelcastInstance(config);
    }

    @Override
    public Class<?> getObjectType() {
        return HazelcastInstance.class;
    }

    @Override
    public boolean isSingleton() {
        // Spring caches the result, so this node's member is created once per factory.
        return true;
    }
}

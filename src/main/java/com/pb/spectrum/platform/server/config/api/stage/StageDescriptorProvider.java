package com.pb.spectrum.platform.server.config.api.stage;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.remote.ServerDefinition;

import java.util.Collection;
import java.util.Set;

/**
 * Read side of stageConfigurationManager, called synchronously point to point.
 */
@RemoteManager( contextName="PlatformConfiguration",
                beanName="stageConfigurationManager",
                nodeType = NodeFilter.Configuration,
                destinationType = MessageType.PointToPoint,
                async=false)
public interface StageDescriptorProvider {

    /**
     * returns the registered stage descriptors
     * @return stages registered
     */
    Collection<StageMetadata> getStages();

    /**
     * Looks up one registered stage by its name.
     */
    StageMetadata getStage(String stageName);

    /**
     * returns the servers currently running the given stage.
     * @param stageName name of the stage
     * @return servers running the given stage
     */
    Set<ServerDefinition> getStageServers(String stageName);
}

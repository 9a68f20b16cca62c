/*
 * Declares a synchronous point-to-point remote manager on configuration nodes, backed by the
 * stageConfigurationManager bean, for registering and unregistering stage metadata against a
 * server.
 */
package com.pb.spectrum.platform.server.config.api.stage;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.platform.server.common.deploy.car.stage.StageMetadata;
import com.pb.spectrum.platform.server.common.remote.ServerDefinition;

@RemoteManager( contextName="PlatformConfiguration",
                beanName="stageConfigurationManager",
                nodeType = NodeFilter.Configuration,
                destinationType = MessageType.PointToPoint,
                async=false)
public interface StageConfigurationProvider {

    /**
     * Takes the same three arguments as unregisterStage below, so callers pass the same stage
     * metadata and server definition to undo a registration.
     */
    void registerStage(StageMetadata stageMetadata,
                       ServerDefinition server,
                       boolean notifyStage);

    void unregisterStage(StageMetadata stageMetadata,
                         ServerDefinition server,
                         boolean notifyStage);

}

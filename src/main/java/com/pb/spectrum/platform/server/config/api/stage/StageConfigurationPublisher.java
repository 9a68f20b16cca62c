/*
 * Declares a method-less publish-subscribe remote manager bound to the same
 * stageConfigurationManager bean as the point-to-point stage interfaces, with no async setting
 * given.
 */
package com.pb.spectrum.platform.server.config.api.stage;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

@RemoteManager( contextName="PlatformConfiguration",
                beanName="stageConfigurationManager",
                nodeType = NodeFilter.Configuration,
                destinationType = MessageType.PublishSubscribe)
public interface StageConfigurationPublisher {
}

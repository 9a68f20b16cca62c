/*
 * Declares a remote manager, reached synchronously and point-to-point through the
 * serviceLoggingConfigurationManager bean on configuration nodes, that exposes one boolean flag
 * and an ACL type name string.
 */
package com.pb.spectrum.platform.server.config.api.service;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

@RemoteManager( contextName="PlatformConfiguration",
                beanName="serviceLoggingConfigurationManager",
                nodeType = NodeFilter.Configuration,
                destinationType = MessageType.PointToPoint,
                async=false)
public interface ServiceLoggingConfigurationProvider {

    String SERVICELOGGING_CONFIG_ACL_TYPE  = "Platform.System Service Logging Configuration";

    boolean isEnabled();

}

/*
 * Declares a synchronous point-to-point remote manager on configuration nodes that registers and
 * unregisters type configurations, either without a server or for a given server definition.
 */
package com.pb.spectrum.platform.server.config.api.type;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.platform.server.common.remote.ServerDefinition;

@RemoteManager( contextName="PlatformConfiguration",
                beanName="typeConfigurationManager",
                nodeType = NodeFilter.Configuration,
                destinationType = MessageType.PointToPoint,
                async=false)
public interface TypeConfigurationProvider {

    public void register(TypeConfiguration typeInfo) throws TypeConfigurationException ;

    public void unregister(String typeName);

    /**
     * Server-scoped overloads; registration may throw TypeConfigurationException while
     * unregistering by name declares no checked exception.
     */
    public void register(TypeConfiguration typeInfo, ServerDefinition server) throws TypeConfigurationException ;

    public void unregister(String typeName, ServerDefinition server);

}

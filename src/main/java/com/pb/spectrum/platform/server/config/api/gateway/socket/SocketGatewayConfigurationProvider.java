/*
 * Declares a remote contract that exposes two integer socket gateway settings, a maximum pool size
 * and a backlog, through the socketGatewayConfigurationManager bean.
 */
package com.pb.spectrum.platform.server.config.api.gateway.socket;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

@RemoteManager(contextName = "PlatformConfiguration", beanName = "socketGatewayConfigurationManager", nodeType = NodeFilter.Configuration, destinationType = MessageType.PointToPoint, async=false)
public interface SocketGatewayConfigurationProvider {
	
	int getMaximumPoolSize();
	
	int getBacklog();
}

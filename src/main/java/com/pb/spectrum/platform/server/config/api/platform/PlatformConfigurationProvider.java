/*
 * Declares a remote contract that returns platform runtime details: the agent runtime identifier,
 * the gateway configuration, and the runtime hostname and port.
 */
package com.pb.spectrum.platform.server.config.api.platform;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.platform.server.common.cluster.AgentRuntimeIdentifier;

@RemoteManager(contextName="PlatformConfiguration",
        beanName="platformConfigurationManager",
        nodeType=NodeFilter.Configuration,
        destinationType=MessageType.PointToPoint, async=false)
public interface PlatformConfigurationProvider
{
  public AgentRuntimeIdentifier getAgentRuntimeIdentifier();
  public PlatformGatewayConfiguration getPlatformGatewayConfiguration();
  /**
   * Hostname and port are returned by separate methods, so a caller that needs both makes two
   * calls.
   */
  public String getRuntimeHostname();
  public int getRuntimePort();
}

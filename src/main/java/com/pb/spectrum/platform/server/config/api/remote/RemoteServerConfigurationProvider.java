package com.pb.spectrum.platform.server.config.api.remote;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.platform.server.common.remote.LocalServerProvider;
import com.pb.spectrum.platform.server.common.remote.RemoteServer;
import com.pb.spectrum.platform.server.common.remote.RemoteServerListener;
import com.pb.spectrum.platform.server.common.remote.RemoteServerProvider;

import java.util.List;

/**
 * Derived interface for {@link RemoteServerListener}, {@link RemoteServerProvider} and
 * {@link LocalServerProvider}.
 */
@RemoteManager(contextName="PlatformConfiguration", 
			   beanName="remoteServerConfigurationManager", 
			   nodeType=NodeFilter.Configuration, 
			   destinationType=MessageType.PointToPoint,async=false)
public interface RemoteServerConfigurationProvider extends RemoteServerProvider,LocalServerProvider,RemoteServerListener
{
 
  /**
   * Lists every registered remote server.
   */
  List<RemoteServer> listRemoteServers();
  /**
   * This method gets the registered {@link RemoteServer} with the provided Id.
   */
  @Override
  RemoteServer getRemoteServerById(String serverId);

  /**
   * This method gets the registered {@link RemoteServer} with the provided name.
   */
  RemoteServer getRemoteServerByName(String name);
	
}

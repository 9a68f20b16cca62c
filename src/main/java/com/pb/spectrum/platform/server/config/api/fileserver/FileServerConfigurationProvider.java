package com.pb.spectrum.platform.server.config.api.fileserver;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

/**
 * Platform FileServerConfigurationProvider, This provider controls the FileServer
 * connection resource configuration.
 * 
 */
@RemoteManager(contextName="PlatformConfiguration",
        beanName="fileServerConfigurationManager",
        nodeType=NodeFilter.Configuration,
        destinationType=MessageType.PointToPoint,async=false)
public interface FileServerConfigurationProvider {
	/**
	 * Resource connection type used in the ACLs for file server connections.
	 */
	public static final String STREAM_CONNECTION_ACL_TYPE = "Resource Connection.File Server Connection";

	/**
	 * Get the file server connection resource by name.
	 * 
	 * @param connectionName name of the fileserver connection resource
	 * @return Parameters and information related to the fileserver connection.
	 * @throws FileServerConnectionNotFoundException If the connection isn't found.
	 */
	public FileServerConnection getFileServerConnection(String connectionName) throws FileServerConnectionNotFoundException;

}

package com.pb.spectrum.platform.server.config.api.logging;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

import java.util.Collection;

/**
 * The LoggingConfigurationProvider interface provides method signatures to add, remove and list
 * logging configurations.
 * 
 */
@RemoteManager(contextName = "PlatformConfiguration",
		beanName = "loggingConfigurationManager",
		nodeType = NodeFilter.Configuration,
		destinationType=MessageType.PointToPoint, async=false)
public interface LoggingConfigurationProvider {

	/**
	 * Type used in the ACLs for logging.
	 */
	public static final String LOGGING_ACL_TYPE = "Platform.Logging";

	/**
	 * Registers a logging configuration under a key name with a separate display name.
	 */
	public void addLoggingConfiguration(String name, String displayName) throws LoggingConfigurationException;
	
	/**
	 * Removes the configuration by its key name, not its display name.
	 */
	public void removeLoggingConfiguration(String name) throws LoggingConfigurationException;
	
	/**
	 * Returns every registered logging configuration.
	 */
	public Collection<LoggingConfiguration> listLoggingConfigurations();
	
	/**
	 * Whether the last record read is logged when an error occurs.
	 */
	public boolean getLogLastRecordReadOnError();
}

package com.pb.spectrum.platform.server.config.api.convert;

import com.g1.dcg.stage.type.ConversionConfiguration;
import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

/**
 * The <code>ConversionConfigurationProvider</code> is a remoting interface used to retrieve
 * the conversion configuration from a central management node.
 */
@RemoteManager(contextName = "PlatformConfiguration",
		beanName = "conversionConfigurationManager",
		nodeType = NodeFilter.Configuration,
		destinationType = MessageType.PointToPoint,
		async = false
)
public interface ConversionConfigurationProvider {


	/**
	 * Retrieves the conversion configuration.
	 *
	 * @return	the conversion configuration
	 */
	public ConversionConfiguration getConversionConfiguration();

}

/*
 * Declares a remote contract with a single lookup, the default maximum number of exported history
 * rows, served by the historyConfigurationManager bean.
 */
package com.pb.spectrum.platform.server.config.api.history;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

@RemoteManager(contextName = "PlatformConfiguration", beanName = "historyConfigurationManager", nodeType = NodeFilter.Configuration, destinationType = MessageType.PointToPoint, async=false)
public interface HistoryConfigurationProvider {

	public int getDefaultMaxExportedRows();
}

/*
 * Declares a remote contract that returns microflow settings: a double multiplier and three flags,
 * one for failing the job on a microflow exception and two for summary and detail logging.
 */
package com.pb.spectrum.platform.server.config.api.microflow;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

@RemoteManager(contextName = "PlatformConfiguration", beanName = "microFlowConfigurationManager", nodeType = NodeFilter.Configuration, destinationType = MessageType.PointToPoint, async = false)
public interface MicroFlowConfigurationProvider {

    public double getMultiplier();

    public boolean isFailJobOnMicroFlowException();

    public boolean isSummaryLoggingEnabled();

    public boolean isDetailLoggingEnabled();

}

/*
 * Declares a remote contract for process flows, made up of two ACL type strings, fetching a flow's
 * version definition by name, and exporting a definition as a String.
 */
package com.pb.spectrum.platform.server.config.api.processflow;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

@RemoteManager(contextName="PlatformConfiguration",
        beanName="processFlowConfigurationManager",
        nodeType=NodeFilter.Configuration,
        destinationType=MessageType.PointToPoint, async=false)
public interface ProcessFlowConfigurationProvider {

  public static final String PROCESSFLOW_ACL_TYPE = "Platform.ProcessFlow";
  public static final String PROCESSFLOW_EXPOSE_ACL_TYPE = "Platform.ProcessFlowExpose";


  public ProcessFlowVersionDefinition getDefinition(String processFlowName) throws ProcessFlowConfigurationException;

  /**
   * Accepts the same ProcessFlowVersionDefinition type that getDefinition returns, so a definition
   * fetched by name can be passed straight in for export.
   */
  public String exportProcessFlow(ProcessFlowVersionDefinition flowDefinition) throws ProcessFlowConfigurationException;

}

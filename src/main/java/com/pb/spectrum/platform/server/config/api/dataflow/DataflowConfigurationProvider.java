package com.pb.spectrum.platform.server.config.api.dataflow;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.platform.server.common.validation.ValidationException;
import com.pb.spectrum.platform.server.common.validation.ValidationResults;

import java.util.Collection;
import java.util.Map;

/**
 * 
 * The <code>DataflowConfigurationProvider</code> is a remoting interface used to work with Data Flows on top of the
 * dataflow module on the central management node. From a
 * worker-bee node, this interface should be used to access the data flow configuration.
 */
@RemoteManager(
    contextName = "PlatformConfiguration",
    beanName = "dataflowConfigurationManager",
    nodeType = NodeFilter.Configuration,
    destinationType = MessageType.PointToPoint,
    async = false)
public interface DataflowConfigurationProvider {

    /**
     * These ACL types all use the "Platform." prefix from AclConfigurationProvider.
     */
    public static final String DATAFLOW_ACL_TYPE = "Platform.Dataflow";
    public static final String DATAFLOW_EXPOSE_ACL_TYPE = "Platform.DataflowExpose";
    /**
     * Named ACE rather than ACL, unlike the two constants above.
     */
    public static final String DATAFLOW_UNLOCK_ACE_TYPE = "Platform.Dataflow Unlock";

    /**
     * Retrieves the latest version of a Data Flow based on the parameter provided.
     * @param id the id of the data flow to be retrieved.
     * @return the latest version of the Data Flow.
     * @throws DataflowConfigurationException when an error occurs retrieving the data flow.
     */
    public DataflowVersionDefinition getDataflow(String id) throws DataflowConfigurationException;

    /**
     * Returns a map of Remote Server Stages in the passed in Data Flow
     * @param dataFlowId The id of the Data Flow that contains the Remote Server Stage instances.
     * @return a map of GUIDs belonging to Remote Server Stages and the corresponding stages in the Data Flow.
     * @throws DataflowConfigurationException when an error occurs retrieving the data flow.
     */
    public Map<String, Collection<RemoteServerStage>> getRemoteServerStages(String dataFlowId) throws DataflowConfigurationException;

    /**
     * Verifies that the passed in Data Flow is valid for execution.
     * @param dataFlow the Data Flow to be verified.
     * @return validation results
     */
    public ValidationResults validateDataflow(DataflowVersionDefinition dataFlow);

    /**
     * Exports the given Data Flow and returns the XML representation of the Data Flow.
     * @param dataFlow the Data Flow to be exported.
     * @return a string contain an XML representation of the Data Flow.
     * @throws DataflowConfigurationException when an error occurs exporting the data flow.
     */
    public String exportDataflow(DataflowVersionDefinition dataFlow) throws DataflowConfigurationException;

    /**
     * Registers the passed in Data Flow Template with Spectrum to be used by the Data Flow Editor.
     * @param flowTemplateConfig the flow model to be registered with Spectrum.
     * @throws DataflowConfigurationException If an error occurs registering the template.
     */
    public void register(DataflowTemplateConfiguration flowTemplateConfig) throws DataflowConfigurationException;

    /**
     * Unregisters and deletes the passed in Data Flow Template from Spectrum.
     * @param flowTemplateConfig the flow model to be unregistered and deleted.
     * @throws DataflowConfigurationException If an error occurs while unregistering the template.
     */
    public void unregister(DataflowTemplateConfiguration flowTemplateConfig) throws DataflowConfigurationException;

    /**
     * Checks if the given Data Flow is exposed for automation control.
     * @param id the id of the Data Flow to be checked.
     * @return a boolean indicating if the Data Flow is exposed.
     * @throws DataflowConfigurationException If there is an error determining if the data flow has been exposed.
     */
    public boolean isDataFlowExposed(String id) throws DataflowConfigurationException;

    /**
     * Updates the given Data Flow in Spectrum.
     * @param dataFlow the Data Flow to be updated.
     * @param withLock a boolean indicating under what operation the update should be executed.
	 *                 The dataflow can be updated as a result of a direct UI operation ("save dataflow in the web app"), or
	 *                 as a result of automated procedures running under the hood, such as the upgrade of Spectrum.
	 *                 In the latter case, no lock on the dataflow's resource is acquired. So, when the boolean is set
	 *                 to true, the dataflow resource of the underlying metadata is locked, while it is not locked otherwise.
     * @throws ValidationException If there is an error validating the data flow.
     * @throws DataflowConfigurationException If there is an error saving the data flow.
     */
    public void updateDataflow(DataflowVersionDefinition dataFlow, boolean withLock) throws ValidationException, DataflowConfigurationException;

    
    /**
     * Parses XML content converting it into a DataflowVersionDefinition
     * @param xml the XML content of the data flow
     * @return dataflowdefinition representation of xml content
     * @throws DataflowConfigurationException if the XML content cannot be parsed
     */
    public DataflowVersionDefinition parseDataflowXML(byte[] xml) throws DataflowConfigurationException;
    
}

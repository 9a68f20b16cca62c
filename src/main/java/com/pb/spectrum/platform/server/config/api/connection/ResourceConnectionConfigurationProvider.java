/*
 * Declares the remote operations for resource connections, served by the
 * resourceConnectionConfigurationManager bean and extending ResourceConnectionConfigurator.
 * Definitions can be fetched by type and name, or listed in full or filtered by type name or type
 * id. Descriptors are registered and unregistered per connection type.
 */
package com.pb.spectrum.platform.server.config.api.connection;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;
import com.pb.spectrum.api.metadata.connection.config.ResourceConnectionConfigurator;
import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

import java.util.List;
import java.util.Set;

@RemoteManager(
		contextName = "PlatformConfiguration",
		beanName = "resourceConnectionConfigurationManager",
		nodeType = NodeFilter.Configuration,
		destinationType = MessageType.PointToPoint,
		async = false
)
public interface ResourceConnectionConfigurationProvider extends ResourceConnectionConfigurator {

    /**
     * Combines AclConfigurationProvider.CONNECTION_ACL_PREFIX with "Data Source".
     */
    public final static String RESOURCE_CONNECTION_ACL_TYPE = "Resource Connection.Data Source";

    public ResourceConnectionDefinition getResourceConnectionDefinitionByName(ResourceConnectionType type, String name)
        throws ResourceConnectionConfigurationException;

    /**
     * Same lookup as above, but it identifies the type by its string id.
     */
    public ResourceConnectionDefinition getResourceConnectionDefinitionByName(String typeId, String name)
        throws ResourceConnectionConfigurationException;

    public List<ResourceConnectionDefinition> listResourceConnectionDefinitions();

    /**
     * Filters by type name, while the next method filters by type id.
     */
    public List<ResourceConnectionDefinition> listResourceConnectionDefinitionsTypeName(String typeName);

    public List<ResourceConnectionDefinition> listResourceConnectionDefinitionsType(String typeId);

    public Set<ResourceConnectionType> getResourceConnectionTypes();

    public ResourceConnectionDescriptor getResourceConnectionDescriptor(ResourceConnectionType connection);

    public void registerResourceConnection(ResourceConnectionDescriptor descriptor);

    /**
     * Unlike registerResourceConnection, this method declares the checked
     * ResourceConnectionConfigurationException.
     */
    public void unregisterResourceConnection(ResourceConnectionType connectionType)
        throws ResourceConnectionConfigurationException;

}

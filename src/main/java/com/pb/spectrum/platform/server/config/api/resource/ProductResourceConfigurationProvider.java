/*
 * Declares the contract for product resource configurations: reading one by identifier, listing
 * them overall or per product and module, checking existence, creating them, registering and
 * unregistering product resource managers, and temp create, update and delete operations. It also
 * inherits the members of RemoteProductResourceConfigurationProcessor. The annotation names the
 * productResourceConfigurationManager bean in the PlatformConfiguration context.
 */
package com.pb.spectrum.platform.server.config.api.resource;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

import java.util.Collection;

@RemoteManager(contextName = "PlatformConfiguration",
        beanName = "productResourceConfigurationManager",
        nodeType = NodeFilter.Configuration,
        destinationType = MessageType.PointToPoint,
        async = false)
public interface ProductResourceConfigurationProvider extends RemoteProductResourceConfigurationProcessor {
    /**
     * Constants exposed to implementers: a prefix ending in a dot for DB resource ACL types, and
     * an integrator role name.
     */
    String DB_RESOURCE_ACL_TYPE_PREFIX = "DB Resource.";
    String INTEGRATOR_ROLE = "integrator";

    ProductResourceConfiguration get(ProductResourceIdentifier id) throws ProductResourceConfigurationException;

    Collection<ProductResourceConfiguration> listAllProductResourceConfigurations()
            throws ProductResourceConfigurationException;

    Collection<ProductResourceConfiguration> listProductResourceConfigurations()
            throws ProductResourceConfigurationException;

    Collection<ProductResourceConfiguration> listProductResourceConfigurations(String product, String module)
            throws ProductResourceConfigurationException;

    /**
     * Unlike the lookups around it, this existence check declares no checked exception and answers
     * with a boolean.
     */
    boolean isProductResourceConfigurationExist(String product, String module, String name);

    Collection<ProductResourceDescriptor> listProductResourceDescriptors(String product, String module)
            throws ProductResourceConfigurationException;

    ProductModuleRegistration getProductModule(String product, String module)
            throws ProductResourceConfigurationException;

    void create(ProductResourceConfiguration configuration) throws ProductResourceConfigurationException;

    void registerResourceManager(ProductRegistration productRegistration);

    /**
     * Unregistering names a single product and module, while registering takes a whole
     * ProductRegistration that may carry several modules.
     */
    void unregisterResourceManager(String product, String module);

    void tempCreate(ProductResourceConfiguration configuration) throws ProductResourceConfigurationException;

    void tempUpdate(ProductResourceConfiguration configuration) throws ProductResourceConfigurationException;

    void tempDelete(ProductResourceIdentifier id) throws ProductResourceConfigurationException;
}

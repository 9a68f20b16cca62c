/*
 * Keeps product registrations in a map keyed by product name and answers lookups of product
 * labels, module labels and singleton flags. A missing product or module raises
 * ProductResourceConfigurationException. The listing method builds new product registrations
 * holding only non-singleton modules, so adding or removing modules on the returned objects leaves
 * the stored ones unchanged. Adding a product whose name is already present replaces the earlier
 * entry.
 */
package com.pb.spectrum.platform.server.config.api.resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class ProductRegistrations {
    private Map<String, ProductRegistration> productResourceManagerRegistrations = new HashMap<>();

    public Collection<ProductRegistration> getProductResourceManagerRegistrations() {
        Collection<ProductRegistration> registrations = new ArrayList<>();
        for (ProductRegistration registration : productResourceManagerRegistrations.values()) {
            // only non-singleton modules are listed; products without any are skipped
            Collection<ModuleRegistration> moduleRegistrations =
                    registration.getModules().stream().filter(module -> !module.isSingleton())
                            .collect(Collectors.toList());
            if (moduleRegistrations.size() > 0) {
                // Example: a product with modules A (singleton) and B yields a new registration
                // holding only B, with the same name and label; a product whose modules are all
                // singletons is left out.
                ProductRegistration newRegistration =
                        new ProductRegistration(registration.getName(), registration.getLabel());
                newRegistration.addModules(moduleRegistrations);
                registrations.add(newRegistration);
            }
        }

        return registrations;
    }

    public ProductRegistration getProductResourceManager(String product) {
        return productResourceManagerRegistrations.get(product);
    }

    public void addProductResourceManager(ProductRegistration productRegistration) {
        productResourceManagerRegistrations.put(productRegistration.getName(), productRegistration);
    }

    public void removeProductResourceManager(String product) {
        productResourceManagerRegistrations.remove(product);
    }

    /**
     * Performs the same product check as getModuleRegistration but stops there, without looking up
     * a module.
     */
    public String getProductLabel(String product) throws ProductResourceConfigurationException {
        ProductRegistration registration = productResourceManagerRegistrations.get(product);
        if (registration == null) {
            throw new ProductResourceConfigurationException("Unable to find product: " + product);
        }

        return registration.getLabel();
    }

    /**
     * The product is checked before the module, so when both are unknown the product error is the
     * one reported.
     */
    public String getModuleLabel(String product, String module) throws ProductResourceConfigurationException {
        ModuleRegistration moduleRegistration = getModuleRegistration(product, module);

        return moduleRegistration.getLabel();
    }

    public boolean isSingleton(String product, String module) throws ProductResourceConfigurationException {
        ModuleRegistration moduleRegistration = getModuleRegistration(product, module);

        return moduleRegistration.isSingleton();
    }

    /**
     * Shared by getModuleLabel and isSingleton; its two messages separate an unknown product from
     * an unknown module within a known product, the latter naming both as product/module.
     */
    private ModuleRegistration getModuleRegistration(String product, String module)
            throws ProductResourceConfigurationException {
        ProductRegistration registration = productResourceManagerRegistrations.get(product);
        if (registration == null) {
            throw new ProductResourceConfigurationException("Unable to find product: " + product);
        }

        ModuleRegistration moduleRegistration = registration.getModule(module);
        if (moduleRegistration == null) {
            throw new ProductResourceConfigurationException("Unable to find module: " + product + "/" + module);
        }

        return moduleRegistration;
    }
}

/*
 * Groups module registrations under a product name and label. Modules are kept in a map keyed by
 * module name, so adding a module whose name is already present replaces the earlier one.
 */
package com.pb.spectrum.platform.server.config.api.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ProductRegistration implements Serializable {

    private String name;
    private String label;
    private Map<String, ModuleRegistration> modules = new HashMap<>();

    @SuppressWarnings("unused")
    public ProductRegistration() { }

    public ProductRegistration(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the map's live values view, so removing through it also removes from this
     * registration, and its order follows the HashMap rather than insertion.
     */
    @JsonProperty
    public Collection<ModuleRegistration> getModules() {
        return modules.values();
    }

    public ModuleRegistration getModule(String module) {
        return modules.get(module);
    }

    /**
     * The key is the module's own name, so a null argument throws NullPointerException.
     */
    public void addModule(ModuleRegistration moduleRegistration) {
        modules.put(moduleRegistration.getName(), moduleRegistration);
    }

    public void addModules(Collection<ModuleRegistration> moduleRegistrations) {
        moduleRegistrations.forEach(this::addModule);
    }

    public void removeModule(String module) {
        modules.remove(module);
    }

    /**
     * Linear scan that stops at the first singleton module; a product with no modules gives false.
     */
    public boolean containsSingleton() {
        for (ModuleRegistration moduleRegistration : modules.values()) {
            if (moduleRegistration.isSingleton()) {
                return true;
            }
        }

        return false;
    }
}

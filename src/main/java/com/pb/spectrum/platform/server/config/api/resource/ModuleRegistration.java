/*
 * Holds a serializable module name, display label and singleton flag. There are no setters, so
 * values come from the three-argument constructor; the no-argument one leaves name and label null
 * and the flag false.
 */
package com.pb.spectrum.platform.server.config.api.resource;

import java.io.Serializable;

public class ModuleRegistration implements Serializable {

    private String name;
    private String label;
    private boolean isSingleton;

    @SuppressWarnings("unused")
    public ModuleRegistration() { }

    public ModuleRegistration(String name, String label, boolean isSingleton) {
        this.name = name;
        this.label = label;
        this.isSingleton = isSingleton;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSingleton() {
        return isSingleton;
    }
}

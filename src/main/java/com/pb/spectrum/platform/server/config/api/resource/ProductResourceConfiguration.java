/*
 * Serializable, JAXB-mapped description of one product resource: its identifier, maxActive, a
 * string property map, an override flag, memory bounds, VM arguments, Java properties and
 * environment variables. The constructor and setters store maps as given, without copying, so
 * callers share them with this object. equals and hashCode compare every field except override.
 * getAsProperties turns the property map into a java.util.Properties, and toString includes that
 * view alongside the raw map.
 */
package com.pb.spectrum.platform.server.config.api.resource;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ProductResourceConfiguration")
@XmlRootElement(name = "ProductResourceConfiguration")
public class ProductResourceConfiguration implements Serializable {

    private ProductResourceIdentifier id;
    /**
     * Instances built with the no-argument constructor keep 1; the full constructor stores
     * whatever value it is given, zero or negative included.
     */
    private int maxActive = 1;
    private Map<String,String> properties;
    /**
     * Not compared by equals, not hashed and not printed by toString.
     */
    private boolean override;
    /**
     * Both memory bounds start at 0 and are stored as given; this class never compares one with
     * the other.
     */
    private int minimumMemory;
    private int maximumMemory;
    private String vmargs;
    private Map<String, String> javaProperties;
    private Map<String, String> environmentVariables;

    /**
     * Leaves every map and string null, the flag false and maxActive at 1; JAXB needs a public
     * no-argument constructor to build instances.
     */
    public ProductResourceConfiguration() { }


    public ProductResourceConfiguration(ProductResourceIdentifier id, int maxActive, Map<String, String> properties,
                                        boolean override, int minimumMemory, int maximumMemory, String vmargs,
                                        Map<String, String> javaProperties, Map<String, String> environmentVariables) {
        this.id = id;
        this.maxActive = maxActive;
        this.properties = properties;
        this.override = override;
        this.minimumMemory = minimumMemory;
        this.maximumMemory = maximumMemory;
        this.vmargs = vmargs;
        this.javaProperties = javaProperties;
        this.environmentVariables = environmentVariables;
    }

    public ProductResourceIdentifier getId() {
        return id;
    }

    public void setId(ProductResourceIdentifier id) {
        this.id = id;
    }

    public int getMaxActive() {
        return maxActive;
    }

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public boolean isOverride() {
        return override;
    }

    public void setOverride(boolean override) {
        this.override = override;
    }

    public int getMinimumMemory() {
        return minimumMemory;
    }

    public void setMinimumMemory(int minimumMemory) {
        this.minimumMemory = minimumMemory;
    }

    public int getMaximumMemory() {
        return maximumMemory;
    }

    public void setMaximumMemory(int maximumMemory) {
        this.maximumMemory = maximumMemory;
    }

    public String getVmargs() {
        return vmargs;
    }

    public void setVmargs(String vmargs) {
        this.vmargs = vmargs;
    }

    public Map<String, String> getJavaProperties() {
        return javaProperties;
    }

    public void setJavaProperties(Map<String, String> javaProperties) {
        this.javaProperties = javaProperties;
    }

    public Map<String, String> getEnvironmentVariables() {
        return environmentVariables;
    }

    public void setEnvironmentVariables(Map<String, String> environmentVariables) {
        this.environmentVariables = environmentVariables;
    }

    /**
     * Marked transient for JAXB so this derived view is not mapped as its own element. A null map
     * yields an empty Properties; a null value in the map makes setProperty throw
     * NullPointerException, because Properties is a Hashtable.
     */
    @XmlTransient
    public Properties getAsProperties() {
        Properties props = new Properties();
        if( properties != null ) {
            for( String key : properties.keySet() ) {
                props.setProperty(key, properties.get(key));
            }
        }
        return props;
    }

    /**
     * Example: two instances equal in every field but with override true and false compare equal
     * and produce the same hash code.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductResourceConfiguration that = (ProductResourceConfiguration) o;
        return maxActive == that.maxActive &&
                minimumMemory == that.minimumMemory &&
                maximumMemory == that.maximumMemory &&
                Objects.equals(id, that.id) &&
                Objects.equals(properties, that.properties) &&
                Objects.equals(javaProperties, that.javaProperties) &&
                Objects.equals(environmentVariables, that.environmentVariables) &&
                Objects.equals(vmargs, that.vmargs);
    }

    /**
     * Hashes exactly the fields that equals compares, so equal objects always get equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, maxActive, properties, minimumMemory, maximumMemory, javaProperties,
                environmentVariables, vmargs);
    }

    /**
     * Because it calls getAsProperties, a null value in the property map makes toString throw as
     * well.
     */
    @Override
    public String toString() {
        return "ProductResourceConfiguration{" +
                "id=" + id +
                ", maxActive=" + maxActive +
                ", properties=" + properties +
                ", minimumMemory=" + minimumMemory +
                ", maximumMemory=" + maximumMemory +
                ", javaProperties=" + javaProperties +
                ", environmentVariables=" + environmentVariables +
                ", vmargs='" + vmargs + '\'' +
                ", asProperties=" + getAsProperties() +
                '}';
    }
}

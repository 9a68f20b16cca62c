package com.pb.spectrum.platform.server.common.deploy.car.aspects;

import java.util.Properties;

import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * A common parent for the aspect used to store system properties in a different location, making the loaded product deployments more isolated.
 */
@Aspect
public abstract class AbstractSystemPropertyAspect {

    /**
     * Per-aspect property store. Once it is set, reads and writes from woven product code go here
     * instead of to JVM system properties.
     */
    private Properties props;

    /**
     * Excludes this class and the concrete aspects that extend it, so the System.getProperties()
     * call in getProps reaches the real JVM properties instead of recursing.
     */
    @Pointcut("!within(com.pb.spectrum.platform.server.common.deploy.car.aspects.AbstractSystemPropertyAspect+)")
    public void notThisAspect() {
    }

    @Pointcut("notThisAspect() && args(prop) && call(public String System.getProperty(String))")
    public void systemGetProperty(String prop) {
    }

    @Pointcut("notThisAspect() && args(prop, defaultValue) && call(public String System.getProperty(String, String))")
    public void systemGetPropertyWithDefault(String prop, String defaultValue) {
    }

    @Pointcut("notThisAspect() && call(public java.util.Properties System.getProperties())")
    public void systemGetProperties() {
    }

    @Pointcut("notThisAspect() && args(key, value) && call(public String System.setProperty(String, String))")
    public void systemSetProperty(String key, String value) {
    }

    @Pointcut("notThisAspect() && args(props) && call(public void java.lang.System.setProperties(java.util.Properties))")
    public void systemSetProperties(Properties props) {
    }

    @Around("systemGetProperty(prop)")
    public String executeSystemGetProperty(String prop) {
        return getProps().getProperty(prop);
    }

    @Around("systemGetPropertyWithDefault(prop, defaultValue)")
    public String executeSystemGetPropertyWithDefault(String prop, String defaultValue) {
        return getProps().getProperty(prop, defaultValue);
    }

    @Around("systemGetProperties()")
    public Properties executeSystemGetProperties() {
        return getProps();
    }

    @Around("systemSetProperty(key, value)")
    public String executeSystemSetProperty(String key, String value) {
        return setProperty(key, value);
    }

    @Around("systemSetProperties(props)")
    public void executeSystemSetProperties(Properties props) {
        setProperties(props);
    }

    public String setProperty(String key, String value) {
        // A null key or value is ignored and null is returned, instead of throwing as
        // System.setProperty would.
        if (key != null && value != null) {
            return (String) getProps().setProperty(key, value);
        }

        return null;
    }

    public void setProperties(Properties props) {
        // The given object replaces the store itself, so later changes by the caller are visible
        // to woven code.
        this.props = props;
    }

    /**
     * Get the properties map for use in product code. If the {@code props} field is {@code null} then initializes it.
     * 
     * @return The location in memory to store/get system-like properties
     */
    private Properties getProps() {
        // Initialize the properties map in the context of the product the first time a property access request is made.
        if (props == null) {
            // JVM properties act as defaults: lookups fall back to them, but writes stay local to
            // this store.
            props = new Properties(System.getProperties());
        }
        return props;
    }

}

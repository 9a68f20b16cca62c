package com.pb.spectrum.platform.server.common.deploy.car;

import com.g1.dcg.server.deploy.registry.ModuleInfo;
import com.pb.spectrum.platform.server.common.deploy.car.metadata.CarMetadata;

import java.net.URL;

/**
 * What the deployer knows of one deployed CAR and hands to each {@link CarDeploymentFactory}.
 */
public class CarInfo {

    /**
     * url is the packed .car file, explodedUrl the folder it was expanded into.
     */
    private final URL url;
    private final URL explodedUrl;
    private final ModuleInfo moduleInfo;
    private final CarMetadata carMetadata;
    private final ClassLoader parentClassLoader;
    private final ClassLoader classLoader;
    private final long index;

    /**
     * All fields are final, so a CarInfo does not change once a factory receives it.
     */
    public CarInfo(URL url, URL explodedUrl, ModuleInfo moduleInfo, CarMetadata carMetadata,
                   ClassLoader parentClassLoader, ClassLoader classLoader, long index) {
        this.url = url;
        this.explodedUrl = explodedUrl;
        this.moduleInfo = moduleInfo;
        this.carMetadata = carMetadata;
        this.parentClassLoader = parentClassLoader;
        this.classLoader = classLoader;
        this.index = index;
    }

    /**
     * @return the URL of the .car file
     */
    public URL getUrl() {
        return url;
    }

    /**
     * @return the URL of the folder the CAR was expanded into
     */
    public URL getExplodedUrl() {
        return explodedUrl;
    }

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    public CarMetadata getCarMetadata() {
        return carMetadata;
    }

    /**
     * @return the server's class loader, that base CARs build on
     */
    public ClassLoader getParentClassLoader() {
        return parentClassLoader;
    }

    /**
     * The loader of this CAR itself, as opposed to getParentClassLoader.
     */
    public ClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * @return the sequence number of this deployment
     */
    public long getIndex() {
        return index;
    }
}

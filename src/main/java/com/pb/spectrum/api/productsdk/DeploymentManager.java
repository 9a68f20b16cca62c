package com.pb.spectrum.api.productsdk;

/**
 * A manager that is started and stopped with the server and is handed each deployed item.
 */
public interface DeploymentManager {

    void start();

    void stop();

    /**
     * Whether this manager handles the item passed to deploy and undeploy.
     */
    boolean accepts(Object deployable);

    void deploy(Object deployable);

    void undeploy(Object deployable);
}

package com.g1.dcg.server.deploy;

import com.pb.spectrum.platform.server.common.deploy.car.CarDeployment;

/**
 * Installs what a deployed CAR brings once its context is up, and uninstalls it on undeploy.
 */
public interface Installer {

    /**
     * Whether install and uninstall apply to this deployment.
     */
    boolean accepts(CarDeployment deployment);

    void install(CarDeployment deployment) throws DeploymentException;

    void uninstall(CarDeployment deployment) throws DeploymentException;
}

package com.pb.spectrum.platform.server.common.deploy.car;

import com.g1.dcg.server.deploy.DeploymentException;

/**
 * Creates what a kind of CAR item needs when a CAR is deployed, and removes it on undeploy.
 */
public interface CarDeploymentFactory {

    /**
     * A failure is reported as DeploymentException; undeploy throws no checked exception.
     */
    void deploy(CarInfo carInfo) throws DeploymentException;

    void undeploy(CarInfo carInfo);
}

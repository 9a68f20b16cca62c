/*
 * Base for factories that turn a deployed CAR into a CarDeployment and track the live ones by the
 * CAR's original URL. Subclasses only supply createDeployment. deploy and undeploy keep the map in
 * step, getInfo reports the names of the tracked deployments, and stop undeploys all of them.
 */
package com.pb.spectrum.platform.server.common.deploy.car;

import com.g1.dcg.server.deploy.DeploymentException;
import com.pb.spectrum.api.http.HttpClientFactory;
import com.pb.spectrum.platform.server.common.debug.DebugInfoProvider;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCarDeploymentFactory implements CarDeploymentFactory, DebugInfoProvider {

    private static final Logger    logger         = LoggerFactory.getLogger(AbstractCarDeploymentFactory.class);

    private static final String    CAR_DEPLOYMENTS = "carDeployments";

    protected HttpClientFactory    httpClientFactory;

    /**
     * Keyed by CarInfo.getUrl(), the original archive URL. It is concurrent, so getInfo may stream
     * it while deploys or undeploys change it.
     */
    private Map<URL, CarDeployment>     deployments     = new ConcurrentHashMap<>();

    public void setHttpClientFactory(HttpClientFactory httpClientFactory) {
        this.httpClientFactory = httpClientFactory;
    }

    @Override
    public void deploy(CarInfo carInfo) throws DeploymentException {
        CarDeployment deployment = createDeployment(carInfo);
        deployment.deploy();
        // Stored only after deploy() returns, so a deployment that throws is never tracked.
        // Deploying the same URL again replaces the entry without undeploying the previous one.
        deployments.put(carInfo.getUrl(), deployment);
    }

    @Override
    public void undeploy(CarInfo carInfo) {
        // An unknown URL is ignored.
        CarDeployment deployment = deployments.get(carInfo.getUrl());
        if (deployment != null) {
            try {
                deployment.undeploy();
            } catch (Throwable t) {
                logger.error("Exception while undeploying: " + deployment.getCarInfo().getUrl().getFile(), t);
            } finally {
                // The entry is removed even when undeploy throws, so a failed undeploy is logged
                // once and not retried by stop.
                deployments.remove(carInfo.getUrl());
            }
        }
    }

    @Override
    public String getName() {
        return CAR_DEPLOYMENTS;
    }

    @Override
    public Object getInfo() {
        return deployments.values().stream().map(CarDeployment::getName).collect(Collectors.toList());
    }

    /**
     * Iterates a snapshot because undeploy removes entries from the live map.
     */
    public void stop() {
        // copy, since undeploy removes entries from the map
        Collection<CarDeployment> deps = new ArrayList<>(deployments.values());
        for (CarDeployment dep : deps) {
            undeploy(dep.getCarInfo());
        }
    }

    /**
     * Builds, but does not start, the deployment; deploy calls deploy() on the result before
     * tracking it.
     */
    protected abstract CarDeployment createDeployment(CarInfo carInfo) throws DeploymentException;

}

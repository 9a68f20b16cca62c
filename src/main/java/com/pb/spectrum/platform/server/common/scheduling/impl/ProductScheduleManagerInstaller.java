package com.pb.spectrum.platform.server.common.scheduling.impl;

import com.g1.dcg.server.deploy.DeploymentException;
import com.g1.dcg.server.deploy.Installer;
import com.pb.spectrum.api.scheduling.ProductScheduleManager;
import com.pb.spectrum.api.scheduling.ScheduleException;
import com.pb.spectrum.platform.server.common.deploy.car.CarDeployment;
import com.pb.spectrum.platform.server.common.scheduling.SchedulerManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives each deployed CAR a {@link ProductScheduleManager}, known by the CAR's name. Installers run
 * after the CAR's context is refreshed, so the manager is registered in it as the singleton
 * {@link #BEAN_NAME}, which the CAR's beans look up when they schedule. Uninstalling deletes the
 * callbacks the product scheduled.
 */
public class ProductScheduleManagerInstaller implements Installer {
    private static final Logger logger = LoggerFactory.getLogger(ProductScheduleManagerInstaller.class);

    /**
     * The name of the product's schedule manager in the CAR's context.
     */
    public static final String BEAN_NAME = "CAR.ProductScheduleManager";

    private SchedulerManager schedulerManager;
    /**
     * Keyed by CAR name. It is a concurrent map because callback runners read it while CARs
     * install and uninstall.
     */
    private final Map<String, ProductScheduleManagerImpl> managers = new ConcurrentHashMap<>();

    public void setSchedulerManager(SchedulerManager schedulerManager) {
        this.schedulerManager = schedulerManager;
    }

    /**
     * @return the schedule manager of the product, or null when no CAR of it is installed
     */
    public ProductScheduleManager getProductScheduleManager(String productName) {
        // The name is the CAR's deployment name, as used at install.
        return managers.get(productName);
    }

    @Override
    public boolean accepts(CarDeployment deployment) {
        // Every CAR gets a manager, whether or not it schedules anything.
        return true;
    }

    @Override
    public void install(CarDeployment deployment) {
        String productName = deployment.getName();
        // The manager keeps the CAR's context so it can find the product's callback beans in it.
        ProductScheduleManagerImpl manager = new ProductScheduleManagerImpl(schedulerManager, deployment.getAppContext(), productName);
        // This is registered in the context before being added to the map. If registration throws,
        // the map holds no manager for the CAR.
        deployment.getAppContext().getBeanFactory().registerSingleton(BEAN_NAME, manager);
        // A later install under the same name replaces the earlier manager here.
        managers.put(productName, manager);
        logger.debug("Installed the schedule manager of {}", productName);
    }

    @Override
    public void uninstall(CarDeployment deployment) throws DeploymentException {
        // runs also when install did not, after a failed deploy
        ProductScheduleManagerImpl manager = managers.remove(deployment.getName());
        if (manager != null) {
            try {
                manager.deleteScheduledCallbacks();
            } catch (ScheduleException e) {
                throw new DeploymentException("Cannot delete the scheduled callbacks of " + deployment.getName(), e);
            }
        }
    }
}

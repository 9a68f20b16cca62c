package com.g1.dcg.server.deploy;

import com.g1.dcg.server.classloader.ClassLoaderManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deploys the archives of one kind, given by their URLs.
 */
public abstract class AbstractDeployer {

    /**
     * Logs under AbstractDeployer's name, whatever the subclass.
     */
    private static final Logger logger = LoggerFactory.getLogger(AbstractDeployer.class);

    /**
     * @return whether this deployer deploys the archive at the URL
     */
    public abstract boolean accepts(URL url);

    public abstract void deploy(URL url) throws DeploymentException;

    public abstract void undeploy(URL url) throws DeploymentException;

    public abstract void setClassLoaderManager(ClassLoaderManager classLoaderManager);

    /**
     * Undeploys every archive this deployer holds.
     */
    protected abstract void undeployAll();

    /**
     * Undeploys each of the URLs; a failure is logged and the others are still undeployed.
     *
     * @param urls the URLs; copied first, since undeploy removes entries from the deployer's own
     *            collections
     */
    protected void undeployAll(Collection<URL> urls) {
        for (URL url : new ArrayList<>(urls)) {
            // Catches runtime exceptions too, so one failing archive never stops the rest from
            // being undeployed.
            try {
                undeploy(url);
            } catch (Exception e) {
                logger.error("Unable to undeploy " + url, e);
            }
        }
    }

    /**
     * Stops the deployer, undeploying everything it deployed.
     */
    public void stop() {
        // What is undeployed, and in which order, is up to the subclass.
        undeployAll();
    }
}

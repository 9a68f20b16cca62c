/*
 * Deploys ".car" archives. Each accepted URL is unpacked into a uniquely named directory under the
 * deployment directory, its META-INF/car.xml is read, and a class loader is built from the
 * exploded directory and its top-level jars. The resulting CarInfo goes to every registered
 * CarDeploymentFactory and is kept by original URL, so undeploy can reverse the steps and
 * factories registered later can be replayed. setCarDeploymentDir, setDeploymentRegistry and
 * setClassLoaderManager must be called before deploy.
 */
package com.pb.spectrum.platform.server.common.deploy.car;

import com.g1.dcg.server.classloader.ClassLoaderManager;
import com.g1.dcg.server.deploy.AbstractDeployer;
import com.g1.dcg.server.deploy.DeploymentException;
import com.g1.dcg.server.deploy.registry.DeploymentRegistry;
import com.g1.dcg.server.deploy.registry.ModuleInfo;
import com.pb.spectrum.api.security.SystemMethod;
import com.pb.spectrum.platform.server.common.deploy.car.metadata.CarMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CarDeployer extends AbstractDeployer {
    private static Logger                        logger       = LoggerFactory.getLogger(CarDeployer.class);

    private static final String                  CAR_EXTENSION = ".car";
    private static final String                  META_DIR     = "META-INF/";

    /**
     * matches() must cover the whole entry name and the pattern starts with the jar prefix, so
     * only jars at the archive root, such as "commons-logging-1.2.jar", are skipped.
     */
    private static final Pattern jarExcludes = Pattern.compile("commons-logging-.*\\.jar");

    private File                                 carDeploymentDir;
    /**
     * Keyed by the original archive URL, not the exploded one; used by undeploy and to replay
     * deployments to late factories.
     */
    private Map<URL, CarInfo>                    deployedCarInfos = new HashMap<>();

    private ClassLoader                          parentClassLoader;

    private DeploymentRegistry                   deploymentRegistry;

    private ClassLoaderManager classLoaderManager;

    private List<CarDeploymentFactory>           carDeploymentFactories = new ArrayList<>();

    /**
     * Static, so the sequence is shared by all deployer instances; the first CarInfo gets 1.
     */
    private static final AtomicLong              count        = new AtomicLong();

    /**
     * Also records this class's loader as the root parent for base car loaders. The assert only
     * runs with assertions enabled.
     */
    public void setCarDeploymentDir(File dir) {
        assert dir.isDirectory();
        carDeploymentDir = dir;
        parentClassLoader = this.getClass().getClassLoader();
    }

    public void setDeploymentRegistry(DeploymentRegistry registry) {
        deploymentRegistry = registry;
    }

    public void registerCarDeploymentFactory(CarDeploymentFactory carDeploymentFactory) {
        // A factory registered after cars are already deployed first receives every known CarInfo,
        // so it misses none. A failure for one car is logged and the rest still run.
        for (CarInfo carInfo : deployedCarInfos.values()) {
            try {
                carDeploymentFactory.deploy(carInfo);
            } catch (DeploymentException e) {
                logger.error("Exception while creating deployment for car: " + carInfo.getCarMetadata().getName(), e);
            }
        }
        carDeploymentFactories.add(carDeploymentFactory);
    }

    @Override
    public boolean accepts(URL url) {
        // Case-sensitive suffix test on the URL path, so "x.CAR" is not accepted.
        String filename = url.getFile();
        return filename.endsWith(CAR_EXTENSION);
    }

    @Override
    public void setClassLoaderManager(ClassLoaderManager classLoaderManager) {
        this.classLoaderManager = classLoaderManager;
    }

    @Override
    @SystemMethod
    public void deploy(URL url) throws DeploymentException {
        try {
            File carFile = new File(url.getFile());
            // Module info is looked up by the directory containing the archive, which must already
            // be registered.
            ModuleInfo moduleInfo = deploymentRegistry.getModuleInfo(carFile.getParentFile());
            if (moduleInfo == null) {
                throw new DeploymentException("No module info registered for " + url);
            }
            URL explodedUrl = expandCar(url, carDeploymentDir);
            CarMetadata carMetadata = createCarMetadata(explodedUrl);
            ClassLoader classLoader = createClassLoader(explodedUrl, carMetadata);
            // Steps run in order: expand, then read metadata from the exploded directory, then
            // build the loader, because each needs the previous result. Any exception, including
            // the missing-module one, is wrapped in a new DeploymentException. If a factory
            // throws, the URL is not recorded.
            CarInfo carInfo = new CarInfo(url, explodedUrl, moduleInfo, carMetadata, parentClassLoader, classLoader, count.incrementAndGet());
            for (CarDeploymentFactory factory : carDeploymentFactories) {
                factory.deploy(carInfo);
            }
            deployedCarInfos.put(url, carInfo);
            logger.info("Deployed: {}", new File(url.getFile()).getName());
        } catch (Exception e) {
            throw new DeploymentException(e);
        }
    }

    @Override
    @SystemMethod
    public void undeploy(URL url) throws DeploymentException {
        // The URL must have been deployed, since carInfo is used without a null check.
        CarInfo carInfo = deployedCarInfos.get(url);
        // Drops the loader registered under this car's name before factories tear down their
        // deployments.
        classLoaderManager.unregister(carInfo.getCarMetadata().getName());
        for (CarDeploymentFactory factory : carDeploymentFactories) {
            factory.undeploy(carInfo);
        }
        deployedCarInfos.remove(url);

        File file = new File(carInfo.getExplodedUrl().getFile());
        if (file.exists()) {
            file.delete();
        }

        logger.info("Undeployed: {}", new File(url.getFile()).getName());
    }

    @Override
    @SystemMethod
    protected void undeployAll() {
        undeployAll(deployedCarInfos.keySet());
    }

    private URL expandCar(URL url, File toDirectory) throws IOException {
        long start = System.currentTimeMillis();

        // Create CAR deployment base directory if it doesn't exist
        toDirectory.mkdirs();

        String carName = new File(url.getFile()).getName();
        // make a temp file to get a unique name
        File carDir = File.createTempFile(carName + "-", "-contents", toDirectory);
        carDir.delete();
        carDir.mkdir(); // now it is a directory
        // The trailing separator makes the prefix check reject a sibling such as "…-contents2".
        String carDirPath = carDir.getCanonicalPath() + File.separator;

        try (JarFile carFile = new JarFile(url.getFile())) {
            Enumeration<JarEntry> entryEnum = carFile.entries();

            while (entryEnum.hasMoreElements()) {
                JarEntry jarEntry = entryEnum.nextElement();
                // Directory entries are skipped; the directories are created as parents of file
                // entries.
                if (jarEntry.isDirectory()) {
                    continue;
                }
                String entryName = jarEntry.getName();
                if (jarExcludes.matcher(entryName).matches()) {
                    logger.debug("Ignoring restricted CAR entry: {}. Classes will be loaded by the server classloader", entryName);
                    continue;
                }
                File file = new File(carDir, entryName);
                // An entry whose canonical path resolves outside the car directory, for example
                // through "../" segments, aborts the expansion.
                if (!file.getCanonicalPath().startsWith(carDirPath)) {
                    throw new IOException("CAR entry is outside of the target directory: " + entryName);
                }
                File parentFile = file.getParentFile();
                assert parentFile != null;
                parentFile.mkdirs();

                try (InputStream is = carFile.getInputStream(jarEntry); FileOutputStream os = new FileOutputStream(file);) {
                    IOUtils.copy(is, os);
                }
            }
        }
        long total = System.currentTimeMillis() - start;
        logger.debug("Expansion took {} ms: {}", total, url);
        // File.toURL appends "/" for an existing directory, which lets createCarMetadata resolve
        // "META-INF/car.xml" inside it rather than beside it.
        return carDir.toURL();
    }

    /**
     * Only called when the metadata names a parent car. If no loader is registered under that
     * name, an empty CarClassLoader over the server loader is created and registered as a
     * placeholder, so sibling cars share it. The parent car later fills it in through
     * createClassLoader.
     */
    private ClassLoader getParentClassLoader(CarMetadata carMetadata) {

        ClassLoader parentClassLoader = null;
        String parentName = null;

        if (carMetadata.getParentcar() != null) {
            parentName = carMetadata.getParentcar().getName();
            parentClassLoader = classLoaderManager.getNamedClassLoader(parentName);
        }

        if (parentClassLoader == null) { // Base
            parentClassLoader = new CarClassLoader(new URL[0], this.parentClassLoader);
            classLoaderManager.register(parentName, parentClassLoader);
        }
        return parentClassLoader;
    }
    private CarMetadata createCarMetadata(URL url) throws MalformedURLException, JAXBException {

        // Resolved relative to the exploded directory URL, whose trailing slash keeps "META-INF/"
        // inside it.
        URL metadataURL = new URL(url, META_DIR + "car.xml");
        JAXBContext jaxbContext = JAXBContext.newInstance(CarMetadata.class);
        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
        return (CarMetadata) jaxbUnmarshaller.unmarshal(new File(metadataURL.getFile()));
    }

    private ClassLoader createClassLoader(URL url, CarMetadata carMetadata) throws MalformedURLException {
        List<URL> urls = getURLs(url);

        if (carMetadata.getParentcar() != null) {
            ClassLoader parent = getParentClassLoader(carMetadata);
            // Child loaders are not registered by name here; they are linked only through the
            // parent's search list.
            CarClassLoader cl = new CarClassLoader(urls.toArray(new URL[urls.size()]), parent);
            if (parent instanceof CarClassLoader) {
                // so "child" cars can get some classes from sibling cars
                ((CarClassLoader) parent).addToSearch(carMetadata.getName(), cl);
            }
            return cl;
        } else { // Base
            // A placeholder may already exist if a child car was deployed first. The base car then
            // adds its URLs to that loader instead of creating a new one, so the child's parent
            // gains the base classes.
            CarClassLoader carClassLoader = (CarClassLoader) classLoaderManager.getNamedClassLoader(carMetadata.getName());
            if (carClassLoader == null) {
                carClassLoader = new CarClassLoader(urls.toArray(new URL[urls.size()]), parentClassLoader);
                classLoaderManager.register(carMetadata.getName(), carClassLoader);
            } else {
                for (URL u : urls) {
                    carClassLoader.addURL(u);
                }
            }
            return carClassLoader;
        }

    }

    /**
     * Returns the exploded directory itself first, then each ".jar" file directly inside it. Jars
     * in subdirectories are not included, and jar order follows listFiles, which is unspecified.
     */
    private List<URL> getURLs(URL url) throws MalformedURLException {
        List<URL> urls = new ArrayList<>();
        urls.add(url);
        File dir = new File(url.getFile());
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isDirectory() && file.getName().endsWith(".jar")) {
                    urls.add(file.toURI().toURL());
                }
            }
        }
        return urls;
    }

}

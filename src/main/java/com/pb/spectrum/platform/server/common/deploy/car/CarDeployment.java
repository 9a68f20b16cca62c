/*
 * Deploys and undeploys one CAR module as its own Spring GenericApplicationContext. Deployment
 * builds the context under the CAR's class loader, generates and wires a per-CAR system-property
 * aspect, loads bean definitions from extension files, subclass items and registry files,
 * refreshes it, then lets each accepting installer act. Undeployment runs in reverse: installers
 * uninstall, scanners see the still-open context, aspect classes are released, child class loaders
 * are rehomed, and the context is closed. The class loader manager and aspect generator setters
 * must be called before deploy, because both are used without null checks; installers, bean
 * registries and scanners may be left null and are then skipped.
 */
package com.pb.spectrum.platform.server.common.deploy.car;

import com.g1.dcg.server.classloader.ClassLoaderManager;
import com.g1.dcg.server.deploy.AppContextScanner;
import com.g1.dcg.server.deploy.DeploymentException;
import com.g1.dcg.server.deploy.Installer;
import com.g1.dcg.server.deploy.registry.ModuleInfo;
import com.pb.spectrum.api.http.HttpClientFactory;
import com.pb.spectrum.platform.server.common.deploy.car.aspects.AOPFileGenerator;
import com.pb.spectrum.platform.server.common.deploy.car.metadata.CarMetadata;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.aspectj.lang.Aspects;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Subclasses supply deployItems, which runs before the context is refreshed, and undeployItems,
 * which runs before the context is closed.
 */
public abstract class CarDeployment {
    private static final Logger logger = LoggerFactory.getLogger(CarDeployment.class);

    private static final String META_DIR = "META-INF/";
    /**
     * Resolved against the exploded CAR directory taken from the URL's file part, not against the
     * classpath.
     */
    private static final String REGISTRY_DIR = "META-INF//deploy";

    private CarInfo carInfo;
    private URL url;
    private ClassLoaderManager classLoaderManager;
    /**
     * Created anew on each deploy, and set to null only after a successful close in doUndeployCar,
     * so getAppContext returns null after a clean undeploy.
     */
    private GenericApplicationContext carContext;

    private CarMetadata carMetadata;
    private ModuleInfo moduleInfo;
    /**
     * Wildcard file-name patterns matched against the files directly in the registry directory; a
     * pattern of *.xml, for example, picks up every XML file there.
     */
    private List<String> beanRegistries;
    private AOPFileGenerator aopFileGenerator;
    private String aopNamespace;
    private List<Installer> installers;

    /**
     * An instance of {@link HttpClientFactory}.
     */
    protected HttpClientFactory httpClientFactory;

    /**
     * A list of {@link AppContextScanner} to be executed on a deployed application context when it is refreshed or when it is about to be
     * closed.
     */
    private List<AppContextScanner> appContextScanners;

    /**
     * Only copies values out of carInfo; the setters must still supply collaborators before deploy
     * is called.
     */
    public CarDeployment(CarInfo carInfo) {
        this.carInfo = carInfo;

        this.moduleInfo = carInfo.getModuleInfo();
        this.url = carInfo.getExplodedUrl();
        this.carMetadata = carInfo.getCarMetadata();

        // Namespace for the generated aspect classes of this CAR, based on its index.
        this.aopNamespace = "car" + carInfo.getIndex();
    }

    public void setClassLoaderManager(ClassLoaderManager mgr) {
        this.classLoaderManager = mgr;
    }

    public void setBeanRegistries(List<String> beanRegistryPatterns) {
        this.beanRegistries = beanRegistryPatterns;
    }

    public void setAspectGenerator(AOPFileGenerator aopFileGenerator) {
        this.aopFileGenerator = aopFileGenerator;
    }

    /**
     * Sets the {@link List} of {@link AppContextScanner}.
     * 
     * @param appContextScanners the {@link List} of {@link AppContextScanner}.
     */
    public void setAppContextScanners(List<AppContextScanner> appContextScanners) {
        this.appContextScanners = appContextScanners;
    }

    public void setHttpClientFactory(HttpClientFactory httpClientFactory) {
        this.httpClientFactory = httpClientFactory;
    }

    /**
     * @param installers
     *            the installers to set
     */
    public void setInstallers(List<Installer> installers) {
        this.installers = installers;
    }

    CarInfo getCarInfo() {
        return carInfo;
    }

    /**
     * Installers run in list order after the context is refreshed, and only those whose accepts
     * returns true install. Any exception, including one from an installer, triggers undeploy, so
     * installers that already ran get uninstall calls before the DeploymentException carrying the
     * URL is thrown.
     */
    public void deploy() throws DeploymentException {
        logger.debug("Car deployment (start): {}", carInfo.getCarMetadata().getName());
        try {
            doDeployCar();
            if (installers != null) {
                for (Installer installer : installers) {
                    if (installer.accepts(this)) {
                        installer.install(this);
                    }
                }
            }
            logger.debug("Car deployment (end): {}", carInfo.getCarMetadata().getName());
        } catch (Exception e) {
            undeploy();
            throw new DeploymentException("Unable to deploy CAR; " + url, e);
        }
    }

    private void doDeployCar() throws Exception {
        // Saves the caller's context class loader so the finally block restores it even when setup
        // fails.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try {
            // Run with the CAR class loader as the TCCL while the App Context is set up.
            Thread.currentThread().setContextClassLoader(carInfo.getClassLoader());

            // Create AppContext
            createApplicationContext(carInfo.getClassLoader());

            // Generate aop.xml file using Velocity around the Aspectj load-time-weaver settings
            generateAOPFile("velocity/aopxml.vtl");

            // Get the ext spring configurations
            deployExtensionApplicationContext();

            // Load items
            deployItems(carContext);

            // check and register all component bean registries
            deployBeanRegistries();

            // Must follow generateAOPFile, because it loads the generated aspect class, and
            // precede refresh, so that beans created during refresh read the injected properties
            // rather than the copy the aspect makes lazily from the JVM properties.
            injectAspects();

            try {
                // call refresh() on application context to instantiate all beans etc
                logger.debug("Refreshing car deployment: " + getName());
                // Refresh runs last so that every definition source above has already been
                // registered.
                carContext.refresh();

                // Run Application Context Scanners against the context after it has been refreshed.
                executeScanners(carContext, true);

            } catch (Exception e) {
                logger.error("Error creating app context for car " + carContext.getDisplayName(), e);
                // Drops the CAR's class loader registration, keyed by display name, before
                // rethrowing so that deploy's undeploy path runs.
                classLoaderManager.unregister(carContext.getDisplayName());
                throw e;
            }
        } finally {
            Thread.currentThread().setContextClassLoader(cl);
        }
    }

    /**
     * The flag picks scanDeploy or scanUndeploy; scanners run in list order, and a null list means
     * no scanning.
     */
    private void executeScanners(GenericApplicationContext context, boolean deploy) {
        if (appContextScanners != null) {
            for (AppContextScanner scanner : appContextScanners) {
                if (deploy) {
                    scanner.scanDeploy(context);
                } else {
                    scanner.scanUndeploy(context);
                }
            }
        }
    }

    /**
     * Only DeploymentExceptions from installers propagate, wrapped; doUndeployCar catches every
     * Exception and only logs a warning.
     */
    public void undeploy() throws DeploymentException {
        try {
            if (installers != null) {
                for (Installer installer : installers) {
                    if (installer.accepts(this)) {
                        installer.uninstall(this);
                    }
                }
            }
            doUndeployCar();
            logger.debug("Car undeployment (end): {}", carInfo.getCarMetadata().getName());
        } catch (DeploymentException e) {
            throw new DeploymentException("Unable to deploy CAR; " + url, e);
        }
    }

    private void doUndeployCar() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try {
            // This is the loader set in createApplicationContext, that is, the CAR's own class
            // loader.
            Thread.currentThread().setContextClassLoader(carContext.getClassLoader());

            // Run Application Context Scanners against the context before it has been closed.
            executeScanners(carContext, false);

            releaseAspectClasses();

            undeployItems(carContext);

            ClassLoader ccl = carContext.getClassLoader();

            // For a sub-CAR, the parent CAR's loader must stop searching this CAR by its context
            // name before this CAR is unregistered.
            if (carMetadata.getParentcar() != null) {
                assert (ccl != null);
                // if this car has a parent car, its class loader's parent is the parent car's class loader
                if (ccl.getParent() instanceof CarClassLoader) {
                    // remove the sub-application from the context of the application of which it is a part
                    ((CarClassLoader) ccl.getParent()).removeFromSearch(getContextName());
                }
            }
            classLoaderManager.unregister(carContext.getDisplayName());

            // The loader's search map lists child CAR loaders by name.
            if (ccl instanceof CarClassLoader) {
                // check whether there are any children
                Map<String, ClassLoader> children = ((CarClassLoader) ccl).search();

                // If CAR A's loader searches children B and C, a new empty CarClassLoader under
                // A's parent loader takes over B and C and is registered under A's name, so that
                // name still maps to a loader searching both.
                if (children.size() != 0) {
                    // move the children to a new CarClassLoader on the parent class loader
                    CarClassLoader classLoader = new CarClassLoader(new URL[0], carInfo.getParentClassLoader());
                    children.forEach(classLoader::addToSearch);
                    // register the new classloader under this CAR's name
                    classLoaderManager.register(carContext.getDisplayName(), classLoader);
                }
            }

            // Closed only after the class loader bookkeeping, so that a failure above leaves the
            // context open and the reference kept.
            carContext.close();

            carContext = null;

        } catch (Exception e) {
            // getContextName dereferences carMetadata, hence the generic label when it is null.
            String name = carMetadata != null ? getContextName() : "car file";
            logger.warn("Exception occurred during undeployment of " + name + ": " + e.getMessage(), e);
        } finally {
            Thread.currentThread().setContextClassLoader(cl);
        }
    }

    public GenericApplicationContext getAppContext() {
        return carContext;
    }

    public String getName() {
        return getCarMetadata().getName();
    }

    public String getProductGroup() {
        return getCarMetadata().getProductGroup();
    }

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    protected abstract void deployItems(GenericApplicationContext context) throws DeploymentException;

    protected abstract void undeployItems(GenericApplicationContext context) throws DeploymentException;

    public URL getUrl() {
        return url;
    }

    protected CarMetadata getCarMetadata() {
        return carMetadata;
    }

    private void deployBeanRegistries() {
        if (beanRegistries != null) {
            File registryDir = new File(url.getFile(), REGISTRY_DIR);

            FileFilter registryFileFilter = new WildcardFileFilter(beanRegistries);

            // listFiles returns null when the directory is missing or unreadable, which the null
            // check below covers.
            File[] registryFiles = registryDir.listFiles(registryFileFilter);

            if (registryFiles != null) {
                for (File registryFile : registryFiles) {
                    if (registryFile.exists()) {
                        logger.debug("Deploying beans from {}", registryFile.getAbsolutePath());
                        XmlBeanDefinitionReader xmlReader = new XmlBeanDefinitionReader(carContext);
                        // A new reader is used for each file, with validation off, so registry XML
                        // loads without DTD or schema checks.
                        xmlReader.setValidationMode(XmlBeanDefinitionReader.VALIDATION_NONE);
                        xmlReader.loadBeanDefinitions("file:" + registryFile.getAbsolutePath());
                    }
                }
            }
        }

    }

    private void createApplicationContext(ClassLoader classLoader) {
        this.carContext = new GenericApplicationContext();
        this.carContext.setClassLoader(classLoader);
        this.carContext.setDisplayName(getContextName());
        // Registered before any definitions load, so beans in every source can reference the
        // module info by this name.
        this.carContext.getBeanFactory().registerSingleton("CAR.ModuleInfo", getModuleInfo());
    }

    /**
     * Used as the context's display name, which is also the key for registering and unregistering
     * with the class loader manager and for the parent loader's search map.
     */
    protected String getContextName() {
        return carMetadata.getName();
    }

    private void deployExtensionApplicationContext() {
        XmlBeanDefinitionReader xmlReader = new XmlBeanDefinitionReader(carContext);
        // Resolved through the context, whose class loader is the CAR's, so classpath*: loads
        // every matching file visible to that loader, including through its parents.
        xmlReader.loadBeanDefinitions("classpath*:/spring/ext/*.xml");
    }

    private void generateAOPFile(String templatePath) throws Exception {
        aopFileGenerator.generateAspects(aopNamespace, carContext.getClassLoader(), this.getUrl(), templatePath);
    }

    private void releaseAspectClasses() throws SecurityException, IllegalArgumentException, ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        this.aopFileGenerator.releaseClasses(carContext.getClassLoader());
    }

    private void injectAspects() throws Exception {
        @SuppressWarnings("rawtypes")
        Class systemPropAspectClass = carContext.getClassLoader().loadClass("com.g1.dcg.component." + aopNamespace + ".SystemPropertyAspect");
        // Returns the singleton instance of that aspect as loaded by the CAR's class loader.
        Object aspectInstance = Aspects.aspectOf(systemPropAspectClass);
        @SuppressWarnings("unchecked")
        Method setPropsMethod = systemPropAspectClass.getMethod("setProperties", Properties.class);
        Properties props = new Properties();
        props.put("g1.server.modules.dir", getModuleInfo().getModulePath());
        props.put("line.separator", System.getProperty("line.separator"));
        props.put("java.home", System.getProperty("java.home"));
        // Added last, so a module system property with one of the three keys above overrides the
        // default value.
        props.putAll(getModuleInfo().getSystemProperties());
        setPropsMethod.invoke(aspectInstance, props);
    }
}

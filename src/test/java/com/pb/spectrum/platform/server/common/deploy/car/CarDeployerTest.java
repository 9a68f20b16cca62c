/*
 * Tests CarDeployer with real CAR zip files built on disk. The @BeforeClass step compiles one
 * small class per CAR name. Each test writes archives holding a car.xml, and optionally a jar and
 * a Spring bean registry, then deploys, inspects and undeploys them. setUp wipes the work folder
 * and registers the module folder with a property set that deployed code should see. The inner
 * Factory keeps each deployment by name, and its installer logs install and uninstall events into
 * the shared installed list, whose order the assertions check.
 */
package com.pb.spectrum.platform.server.common.deploy.car;

import static org.junit.Assert.*;

import com.g1.dcg.server.classloader.ClassLoaderManager;
import com.g1.dcg.server.deploy.DeploymentException;
import com.g1.dcg.server.deploy.Installer;
import com.g1.dcg.server.deploy.registry.DeploymentRegistry;
import com.g1.dcg.server.deploy.registry.ModuleInfo;
import com.pb.spectrum.platform.server.common.deploy.car.aspects.AOPFileGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

/** Runs under the AspectJ load-time weaver (Surefire's argLine). */
public class CarDeployerTest {

    /**
     * Wiped before every test; it holds the module folder where CARs are written and the deploy
     * folder the deployer unpacks into.
     */
    private static final File DIR = new File("target/car-test");
    /**
     * Not wiped by setUp: compile writes sources and classes here once per class run, and entries
     * reads each P.class back from it.
     */
    private static final File CLASSES = new File("target/car-test-classes");
    /**
     * One aspect generator, handed to every deployment the Factory creates.
     */
    private static final AOPFileGenerator generator = new AOPFileGenerator();

    /**
     * The same manager goes to the deployer and to every deployment, so the tests can look up
     * named loaders such as "base" through it.
     */
    private final ClassLoaderManager loaders = new ClassLoaderManager();
    private final CarDeployer deployer = new CarDeployer();
    private final Factory factory = new Factory();
    /**
     * Shared by every Factory's installer: "+name" is appended on install and "-name" on
     * uninstall, so its full order is what the assertions compare.
     */
    private final List<String> installed = new ArrayList<>();
    /**
     * Registered in the DeploymentRegistry by setUp; a well-formed CAR written outside this folder
     * is refused.
     */
    private final File module = new File(DIR, "module");

    /** Compiles car.base.P and car.child.P: get(key) gives System.getProperty(key), all() System.getProperties(). */
    @BeforeClass
    public static void compile() throws IOException {
        // javac options: classes go under CLASSES, and each source path is appended in the loop.
        List<String> args = new ArrayList<>(Arrays.asList("-d", CLASSES.getPath()));
        for (String name : new String[] { "base", "child" }) {
            File src = new File(CLASSES, name + "/P.java");
            // The two classes differ only by package, so each CAR's jar carries its own
            // car.NAME.P; all() returns the whole properties object, so a test can read a scoped
            // property through it as well as through get.
            FileUtils.write(src, "package car." + name + "; public class P { public String get(String k) { return System.getProperty(k); }"
                    + " public Object all() { return System.getProperties(); } }", "UTF-8");
            args.add(src.getPath());
        }
        // The compiler returns 0 on success; any other result fails the class before the tests use
        // the missing P.class files.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
    }

    @Before
    public void setUp() throws IOException {
        // Clearing earlier CARs and deploy output lets checks such as "deploy/x does not exist"
        // start from an empty folder.
        FileUtils.deleteDirectory(DIR);
        module.mkdirs();
        new File(DIR, "deploy").mkdirs();
        Properties props = new Properties();
        props.setProperty("car.test.prop", "module value");
        DeploymentRegistry registry = new DeploymentRegistry();
        // Ties the module folder to properties where car.test.prop is "module value"; beans
        // deployed from this folder read that value, while the JVM-wide property stays unset.
        registry.register(module, new ModuleInfo(module.getPath(), props));
        deployer.setCarDeploymentDir(new File(DIR, "deploy"));
        deployer.setDeploymentRegistry(registry);
        deployer.setClassLoaderManager(loaders);
        // Registered before any deploy; a factory registered after a deploy is still told about
        // the CARs already deployed.
        deployer.registerCarDeploymentFactory(factory);
    }

    @Test
    public void deploysBaseAndChildCars() throws Exception {
        // base names no parent, and child names base as its parentcar.
        URL base = write(module, "base.car", entries("base", null, true));
        URL child = write(module, "child.car", entries("child", "base", true));
        deployer.deploy(base);
        deployer.deploy(child);

        GenericApplicationContext baseContext = factory.deployments.get("base").getAppContext();
        GenericApplicationContext childContext = factory.deployments.get("child").getAppContext();
        ClassLoader baseLoader = loaders.getNamedClassLoader("base");
        ClassLoader childLoader = childContext.getClassLoader();
        // Each bean sees the modules-dir property as the module path, and car.test.prop as "module
        // value", both through get and through the Properties returned by all().
        for (GenericApplicationContext context : Arrays.asList(baseContext, childContext)) {
            Object bean = context.getBean("bean");
            Method get = bean.getClass().getMethod("get", String.class);
            assertEquals(module.getPath(), get.invoke(bean, "g1.server.modules.dir"));
            assertEquals("module value", get.invoke(bean, "car.test.prop"));
            assertEquals("module value", ((Properties) bean.getClass().getMethod("all").invoke(bean)).getProperty("car.test.prop"));
        }
        // The module property is visible only inside deployed code, not in the test's own System
        // properties.
        assertNull(System.getProperty("car.test.prop"));
        assertSame(baseLoader, baseContext.getBean("bean").getClass().getClassLoader());
        // The child's loader hangs under base's named loader, yet base's loader can still reach
        // car.child.P and hands back the child loader as its defining loader.
        assertSame(baseLoader, childLoader.getParent());
        assertSame(childLoader, baseLoader.loadClass("car.child.P").getClassLoader());
        // getInfo lists the deployed CAR names; the test compares sets because their order is not
        // asserted.
        assertEquals(new HashSet<>(Arrays.asList("base", "child")), new HashSet<>((List<?>) factory.getInfo()));
        assertEquals(Arrays.asList("+base", "+child"), installed);

        // Undeploying child then base makes the installers log the reverse order, closes both
        // contexts and removes the named loader "base".
        deployer.undeploy(child);
        deployer.undeploy(base);
        assertFalse(baseContext.isActive() || childContext.isActive());
        assertNull(loaders.getNamedClassLoader("base"));
        assertEquals(Arrays.asList("+base", "+child", "-child", "-base"), installed);
        assertEquals(Collections.emptyList(), factory.getInfo());

        // undeploying a parent before its child moves the child to a new loader under the parent's name
        deployer.deploy(base);
        deployer.deploy(child);
        ClassLoader childAgain = factory.deployments.get("child").getAppContext().getClassLoader();
        // With child still deployed, removing base leaves a loader registered under the name
        // "base"; redeploying base reuses that same loader, and child's classes stay reachable
        // through it.
        deployer.undeploy(base);
        ClassLoader holder = loaders.getNamedClassLoader("base");
        assertNotNull(holder);
        deployer.deploy(base);
        assertSame(holder, factory.deployments.get("base").getAppContext().getClassLoader());
        assertSame(childAgain, holder.loadClass("car.child.P").getClassLoader());
        // Undeploys both so nothing carries into the next test.
        deployer.undeploy(child);
        deployer.undeploy(base);
    }

    @Test
    public void refusesBadCarsAndStopUndeploysAll() throws Exception {
        Map<String, byte[]> entries = entries("base", null, true);
        // The archive still deploys, but this commons-logging jar entry is not extracted to any
        // file under DIR.
        entries.put("commons-logging-1.2.jar", new byte[1]);
        deployer.deploy(write(module, "base.car", entries));
        assertFalse(FileUtils.listFiles(DIR, null, true).stream().anyMatch(f -> f.getName().startsWith("commons-logging")));

        entries = entries("evil", null, false);
        // An entry whose path climbs out of its folder makes the whole CAR refused, and no x file
        // appears in the deploy folder.
        entries.put("../x", new byte[1]);
        assertRefused(write(module, "evil.car", entries));
        assertFalse(new File(DIR, "deploy/x").exists());
        entries = entries("nometa", null, false);
        // A CAR without META-INF/car.xml is refused.
        entries.remove("META-INF/car.xml");
        assertRefused(write(module, "nometa.car", entries));
        // A well-formed CAR in a folder the registry does not know is refused.
        assertRefused(write(new File(DIR, "other"), "stray.car", entries("stray", null, false)));

        // The late factory gets its own deployment of the already deployed base, which is why
        // installed shows "+base" twice.
        Factory late = new Factory();
        deployer.registerCarDeploymentFactory(late);
        assertEquals(Collections.singletonList("base"), late.getInfo());
        assertEquals(Collections.singletonList("base"), factory.getInfo());

        // stop undeploys from both factories, so each of the two base deployments logs "-base" and
        // both info lists end up empty.
        deployer.stop();
        assertEquals(Collections.emptyList(), factory.getInfo());
        assertEquals(Collections.emptyList(), late.getInfo());
        assertEquals(Arrays.asList("+base", "+base", "-base", "-base"), installed);
    }

    /**
     * Passes only when deploy throws DeploymentException; a successful deploy fails the test, and
     * any other exception propagates.
     */
    private void assertRefused(URL car) {
        try {
            deployer.deploy(car);
            fail("deployed " + car);
        } catch (DeploymentException expected) {
            // refused
        }
    }

    /** car.xml, and with code a jar holding car.NAME.P and a bean registry declaring it. */
    private static Map<String, byte[]> entries(String name, String parent, boolean code) throws IOException {
        // LinkedHashMap keeps insertion order, so the zip lists car.xml first and then any entries
        // the caller adds.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        // The parentcar element is written only when parent is non-null.
        entries.put("META-INF/car.xml", ("<car version=\"1.0\"><name>" + name + "</name><product_group>test</product_group>"
                + (parent == null ? "" : "<parentcar><name>" + parent + "</name></parentcar>") + "</car>").getBytes());
        if (code) {
            String path = "car/" + name + "/P.class";
            // The jar holds just car/NAME/P.class, read from CLASSES, so compile must have
            // produced that name.
            entries.put(name + ".jar", zip(Collections.singletonMap(path, Files.readAllBytes(new File(CLASSES, path).toPath()))));
            // Declares the bean with id "bean" of class car.NAME.P, which is the id the tests
            // fetch from each context.
            entries.put("META-INF/deploy/beans.xml", ("<beans xmlns=\"http://www.springframework.org/schema/beans\">"
                    + "<bean id=\"bean\" class=\"car." + name + ".P\"/></beans>").getBytes());
        }
        return entries;
    }

    private static URL write(File folder, String fileName, Map<String, byte[]> entries) throws IOException {
        // Overwrites any earlier file of the same name and returns the file: URL that deploy and
        // undeploy take.
        File file = new File(folder, fileName);
        FileUtils.writeByteArrayToFile(file, zip(entries));
        return file.toURI().toURL();
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the zip's central directory, so the bytes are read
        // only after the try block ends.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
            }
        }
        return bytes.toByteArray();
    }

    /** The caller's factory: deploys each CAR's bean registries with the installer below. */
    private class Factory extends AbstractCarDeploymentFactory {
        /**
         * Keyed by the name in car.xml; a later deployment of the same name replaces the earlier
         * entry.
         */
        final Map<String, CarDeployment> deployments = new HashMap<>();

        @Override
        protected CarDeployment createDeployment(CarInfo carInfo) {
            // Both hooks are left empty, so the only deployment work in these tests comes from
            // CarDeployment itself and the installer.
            CarDeployment deployment = new CarDeployment(carInfo) {
                @Override
                protected void deployItems(GenericApplicationContext context) {
                }

                @Override
                protected void undeployItems(GenericApplicationContext context) {
                }
            };
            deployment.setClassLoaderManager(loaders);
            // Every deployment gets the "*.xml" bean-registry pattern.
            deployment.setBeanRegistries(Collections.singletonList("*.xml"));
            deployment.setAspectGenerator(generator);
            // The installer accepts every deployment and only records install and uninstall events
            // in installed.
            deployment.setInstallers(Collections.singletonList(new Installer() {
                @Override
                public boolean accepts(CarDeployment d) {
                    return true;
                }

                @Override
                public void install(CarDeployment d) {
                    installed.add("+" + d.getName());
                }

                @Override
                public void uninstall(CarDeployment d) {
                    installed.add("-" + d.getName());
                }
            }));
            deployments.put(carInfo.getCarMetadata().getName(), deployment);
            return deployment;
        }
    }
}

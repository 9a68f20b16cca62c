/*
 * Deploys a minimal CAR archive built on disk and checks that callbacks scheduled through the
 * product's schedule manager reach the CAR's bean. The CarDeployer's deployment factory is given a
 * ProductScheduleManagerInstaller, and the CallbackTaskRunner that runs the callbacks holds the
 * same installer. The scheduler comes from the shared helpers in SchedulerManagerImplTest. The
 * Product bean looks up its manager in its own Spring context, and its execute method pushes each
 * callback context onto a static queue that the test polls. The test expects a deleted callback to
 * stop firing, and a second CAR without a product group to get a different manager. Undeploying
 * that second CAR should leave the first CAR's callbacks scheduled, while undeploying the first
 * CAR should remove them.
 */
package com.pb.spectrum.platform.server.common.scheduling;

import static com.pb.spectrum.platform.server.common.scheduling.SchedulerManagerImplTest.*;
import static org.junit.Assert.*;

import com.g1.dcg.server.classloader.ClassLoaderManager;
import com.g1.dcg.server.deploy.registry.DeploymentRegistry;
import com.g1.dcg.server.deploy.registry.ModuleInfo;
import com.pb.spectrum.api.scheduling.ProductScheduleManager;
import com.pb.spectrum.api.scheduling.ScheduleCallback;
import com.pb.spectrum.platform.server.common.deploy.car.AbstractCarDeploymentFactory;
import com.pb.spectrum.platform.server.common.deploy.car.CarDeployer;
import com.pb.spectrum.platform.server.common.deploy.car.CarDeployment;
import com.pb.spectrum.platform.server.common.deploy.car.CarInfo;
import com.pb.spectrum.platform.server.common.deploy.car.aspects.AOPFileGenerator;
import com.pb.spectrum.platform.server.common.scheduling.impl.ProductScheduleManagerInstaller;
import com.pb.spectrum.platform.server.common.scheduling.impl.TaskProviderImpl;
import com.pb.spectrum.platform.server.common.scheduling.quartz.impl.SchedulerManagerImpl;
import com.pb.spectrum.platform.server.common.scheduling.task.CallbackTaskRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.GenericApplicationContext;

public class ProductCallbackTest {

    /** A bean of the CAR: its callback records each context it is called with. */
    public static class Product implements ScheduleCallback, ApplicationContextAware {
        /**
         * Static, so every Product instance from every deployed CAR adds to the same queue; a
         * blocking queue lets the test thread wait with a timeout while scheduler threads add
         * entries.
         */
        static final BlockingQueue<Serializable> CALLED = new LinkedBlockingQueue<>();
        /**
         * Set by Spring through ApplicationContextAware; manager() dereferences it, so calling it
         * before the bean is initialised throws a NullPointerException.
         */
        private ApplicationContext context;

        @Override public void setApplicationContext(ApplicationContext context) { this.context = context; }
        @Override public void execute(Serializable callbackContext) { CALLED.add(callbackContext); }

        ProductScheduleManager manager() {
            // The lookup is made in the CAR's own context, which is what lets the test compare
            // managers of two CARs with assertNotSame.
            return context.getBean(ProductScheduleManagerInstaller.BEAN_NAME, ProductScheduleManager.class);
        }
    }

    /**
     * Overwritten by deployItems on every deploy, so it holds the context of the most recently
     * deployed CAR; after the second deploy it points at that CAR's context.
     */
    private GenericApplicationContext carContext;

    /**
     * Writes a zip with two entries: car.xml carries the CAR name and an optional product group,
     * and beans.xml defines one bean "product" of class Product. The name goes unescaped into both
     * the file name and the XML.
     */
    private URL buildCar(File module, String name, String group) throws Exception {
        File car = new File(module, name + ".car");
        // FileOutputStream cannot create a file in a folder that does not exist, so the folder is
        // made first.
        module.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(car))) {
            zip.putNextEntry(new ZipEntry("META-INF/car.xml"));
            // A null group leaves out the product_group element entirely, which is how the second
            // CAR is made groupless.
            zip.write(("<car version=\"1\"><name>" + name + "</name>" + (group == null ? "" : "<product_group>" + group + "</product_group>")
                    + "</car>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("META-INF/deploy/beans.xml"));
            zip.write(("<beans xmlns=\"http://www.springframework.org/schema/beans\"><bean id=\"product\" class=\""
                    + Product.class.getName() + "\"/></beans>").getBytes(StandardCharsets.UTF_8));
        }
        return car.toURI().toURL();
    }

    @Test
    public void carCallbacksRunUntilDeletedOrUndeployed() throws Exception {
        ProductScheduleManagerInstaller installer = new ProductScheduleManagerInstaller();
        CallbackTaskRunner runner = new CallbackTaskRunner();
        runner.setInstaller(installer);
        // create also runs the runner's afterPropertiesSet and the manager's start; startup is
        // still needed before triggers fire.
        SchedulerManagerImpl scheduler = create("callbacks", runner, new TaskProviderImpl());
        installer.setSchedulerManager(scheduler);
        scheduler.startup();

        File dir = new File("target/product-callback");
        DeploymentRegistry registry = new DeploymentRegistry();
        registry.register(new File(dir, "module"), new ModuleInfo(dir.getAbsolutePath(), new Properties()));
        CarDeployer deployer = new CarDeployer();
        File deployDir = new File(dir, "deploy");
        deployDir.mkdirs();
        deployer.setCarDeploymentDir(deployDir);
        deployer.setDeploymentRegistry(registry);
        ClassLoaderManager classLoaderManager = new ClassLoaderManager();
        deployer.setClassLoaderManager(classLoaderManager);
        // Deployment only records the Spring context instead of deploying items, so the test can
        // reach the Product bean; undeploy has nothing of its own to remove.
        deployer.registerCarDeploymentFactory(new AbstractCarDeploymentFactory() {
            @Override protected CarDeployment createDeployment(CarInfo carInfo) {
                CarDeployment deployment = new CarDeployment(carInfo) {
                    @Override protected void deployItems(GenericApplicationContext context) { carContext = context; }
                    @Override protected void undeployItems(GenericApplicationContext context) { }
                };
                deployment.setClassLoaderManager(classLoaderManager);
                deployment.setAspectGenerator(new AOPFileGenerator());
                deployment.setBeanRegistries(Collections.singletonList("*.xml"));
                // The same installer instance given to the runner is passed to each deployment.
                deployment.setInstallers(Arrays.asList(installer));
                return deployment;
            }
        });
        URL car = buildCar(new File(dir, "module"), "product", "Product");
        deployer.deploy(car);
        try {
            ProductScheduleManager manager = carContext.getBean("product", Product.class).manager();
            // schedule(0, -1, 200) starts now and repeats every 200 ms with a repeat count of -1,
            // used here as repeating without end; "first" is the context Product should receive.
            String id = manager.scheduleCallback("product", schedule(0, -1, 200), "first");
            // poll returns null after 10 s, so a callback that never fires fails the assertion
            // instead of hanging.
            assertEquals("first", Product.CALLED.poll(10, TimeUnit.SECONDS));
            assertNotNull(manager.getNextFireTime(id));
            manager.deleteScheduledCallback(id);
            // Deleting an id that was never scheduled is expected to pass without an exception,
            // since one would fail the test.
            manager.deleteScheduledCallback("unknown");
            assertNull(manager.getNextFireTime(id));
            // The first 500 ms let a firing already in progress land before the queue is cleared;
            // the following 800 ms span four 200 ms intervals that must bring no callback.
            Thread.sleep(500);
            Product.CALLED.clear();
            Thread.sleep(800);
            assertTrue(Product.CALLED.isEmpty());

            // Starting 60 s from now, this callback cannot fire during the test; only whether it
            // stays scheduled is checked.
            String kept = manager.scheduleCallback("product", schedule(60000, -1, 1000), "second");
            // task(kept, null) builds a task with the same id, which is all scheduled needs to
            // look up its next fire time.
            assertTrue(scheduled(scheduler, task(kept, null)));
            // a CAR without a product group gets its own manager, and undeploying it leaves the other's callbacks
            URL other = buildCar(new File(dir, "module"), "other", null);
            deployer.deploy(other);
            assertNotSame(manager, carContext.getBean("product", Product.class).manager());
            deployer.undeploy(other);
            assertTrue(scheduled(scheduler, task(kept, null)));
            deployer.undeploy(car);
            assertFalse(scheduled(scheduler, task(kept, null)));
        } finally {
            deployer.stop();
            scheduler.shutdown();
        }
    }
}

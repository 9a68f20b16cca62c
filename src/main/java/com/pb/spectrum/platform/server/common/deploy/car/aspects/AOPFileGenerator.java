package com.pb.spectrum.platform.server.common.deploy.car.aspects;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.aspectj.weaver.loadtime.Aj;
import org.aspectj.weaver.loadtime.definition.Definition;
import org.aspectj.weaver.loadtime.definition.DocumentParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes a CAR's META-INF/aop.xml and readies its system property aspect. The AspectJ load-time
 * weaver (-javaagent with aspectjweaver) reads the aop.xml files a class loader sees when it first
 * weaves for that loader, and then defines the concrete aspects they declare in it.
 */
public class AOPFileGenerator {

    private static final Logger logger = LoggerFactory.getLogger(AOPFileGenerator.class);

    /**
     * With a namespace and ASPECT_NAME this gives, for example,
     * com.g1.dcg.component.foo.SystemPropertyAspect.
     */
    private static final String ASPECT_PACKAGE = "com.g1.dcg.component.";
    private static final String ASPECT_NAME = "SystemPropertyAspect";
    private static final String AOP_XML = "META-INF/aop.xml";

    private final VelocityEngine velocityEngine;

    /** The weaver's own entry point; its weavers are kept per class loader for the whole JVM. */
    private final Aj aj = new Aj();

    public AOPFileGenerator() {
        Properties props = new Properties();
        // Templates are looked up on the class path only, so templatePath must be a class path
        // resource.
        props.setProperty(RuntimeConstants.RESOURCE_LOADERS, "class");
        props.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
        // init must run before any template is fetched; one engine serves every call of this
        // generator.
        velocityEngine = new VelocityEngine(props);
        velocityEngine.init();
    }

    /**
     * Writes META-INF/aop.xml under the exploded CAR from the template, declaring the concrete
     * aspect com.g1.dcg.component.&lt;namespace&gt;.SystemPropertyAspect, and has the weaver set up
     * for the class loader so that the aspect can be loaded from it.
     *
     * @param namespace the package of the aspect under com.g1.dcg.component
     * @param classLoader the CAR's class loader, which has not defined a class yet
     * @param url the folder the CAR was expanded into
     * @param templatePath the class path of the Velocity template
     */
    public void generateAspects(String namespace, ClassLoader classLoader, URL url, String templatePath) throws Exception {
        String aspectName = ASPECT_PACKAGE + namespace + "." + ASPECT_NAME;
        VelocityContext context = new VelocityContext();
        context.put("aspectName", aspectName);
        context.put("abstractAspectName", AbstractSystemPropertyAspect.class.getName());
        // The parent's aspects are listed so the template can keep them out of this CAR's weaver.
        context.put("inheritedPackages", inheritedAspectPackages(classLoader.getParent()));

        // url must be a file URL, since its path is used as the folder.
        File aopFile = new File(url.getFile(), AOP_XML);
        aopFile.getParentFile().mkdirs();
        // The file has to be complete before the weaver is set up below, because the weaver reads
        // aop.xml only once per loader.
        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(aopFile.toPath()), StandardCharsets.UTF_8)) {
            velocityEngine.getTemplate(templatePath, "UTF-8").merge(context, writer);
        }
        logger.debug("Wrote {} declaring {}", aopFile, aspectName);

        // The weaver is set up for a loader when the loader first defines a class. Asking for the
        // loader's namespace sets it up now, so it reads the new aop.xml and defines the aspect.
        String aspects;
        // Locked on the loader, as releaseClasses is, so setting up and flushing for one loader do
        // not interleave.
        synchronized (classLoader) {
            aspects = aj.getNamespace(classLoader);
        }
        logger.debug("Aspects of {}: {}", url, aspects);
    }

    /**
     * The weaver of a child CAR's loader also reads the aop.xml of its parent CARs; their system
     * property aspects are kept out of it, so that only the child's own aspect weaves its classes.
     *
     * @return the packages of the system property aspects that the parent loader's aop.xml files
     *         declare
     */
    private List<String> inheritedAspectPackages(ClassLoader parent) throws Exception {
        List<String> packages = new ArrayList<>();
        if (parent != null) {
            // getResources also sees what the ancestors of the parent see, so the aop.xml of
            // grandparent CARs is read too.
            for (URL xml : Collections.list(parent.getResources(AOP_XML))) {
                for (Definition.ConcreteAspect aspect : DocumentParser.parse(xml).getConcreteAspects()) {
                    if (AbstractSystemPropertyAspect.class.getName().equals(aspect.extend)) {
                        // Keeps the package only: a.b.SystemPropertyAspect gives a.b.
                        packages.add(aspect.name.substring(0, aspect.name.lastIndexOf('.')));
                    }
                }
            }
        }
        return packages;
    }

    /**
     * Drops the classes the weaver generated and keeps for the class loader. The weaver itself is
     * held only weakly, and goes with the loader.
     */
    public void releaseClasses(ClassLoader classLoader) {
        // Without this, the generated classes stay with the weaver.
        synchronized (classLoader) {
            aj.flushGeneratedClasses(classLoader);
        }
    }
}

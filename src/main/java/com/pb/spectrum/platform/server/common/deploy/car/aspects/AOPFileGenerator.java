package com.pb.spectrum.platform.server.common.deploy.car.aspects;

import java.net.URL;

/**
 * Writes a CAR's META-INF/aop.xml and readies its system property aspect.
 */
public class AOPFileGenerator {

    public void generateAspects(String namespace, ClassLoader classLoader, URL url, String templatePath) throws Exception {
        throw new UnsupportedOperationException("finished in the CAR issue");
    }

    public void releaseClasses(ClassLoader classLoader) {
        throw new UnsupportedOperationException("finished in the CAR issue");
    }
}

/*
 * Reports the JVM implementation and specification name, vendor and version from the RuntimeMXBean
 * as a six-entry map under the name "jvm". The map is built anew on each call, so it reflects the
 * running JVM at that moment.
 */
package com.pb.spectrum.platform.server.common.debug;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.HashMap;
import java.util.Map;

public class RuntimeDebugInfoProvider implements DebugInfoProvider {

    private static final String JVM = "jvm";

    @Override
    public String getName() {
        return JVM;
    }

    @Override
    public Object getInfo() {
        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        Map<String, Object> values = new HashMap<>();
        values.put("vmName", runtimeMXBean.getVmName());
        values.put("vmVendor", runtimeMXBean.getVmVendor());
        values.put("vmVersion", runtimeMXBean.getVmVersion());
        values.put("specName", runtimeMXBean.getSpecName());
        values.put("specVendor", runtimeMXBean.getSpecVendor());
        values.put("specVersion", runtimeMXBean.getSpecVersion());

        return values;
    }
}

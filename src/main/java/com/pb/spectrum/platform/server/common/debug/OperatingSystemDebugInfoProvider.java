/*
 * Reports operating system name, version, architecture, processor count and load figures as a map
 * under the name "os". The standard OperatingSystemMXBean supplies most of the values. The process
 * CPU load is read reflectively and is added only when that lookup succeeds.
 */
package com.pb.spectrum.platform.server.common.debug;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.reflect.MethodUtils;

public class OperatingSystemDebugInfoProvider implements DebugInfoProvider {

    private static final String OPERATING_SYSTEM = "os";
    private static final String NAME = "name";
    private static final String VERSION = "version";
    private static final String ARCH = "arch";
    private static final String AVAILABLE_PROCESSORS = "availableProcessors";
    private static final String SYSTEM_CPU_LOAD_AVERAGE = "systemCpuLoadAverage";
    private static final String PROCESS_CPU_LOAD_CURRENT = "processCpuLoadCurrent";
    private static final String GET_PROCESS_CPU_LOAD = "getProcessCpuLoad";

    @Override
    public String getName() {
        return OPERATING_SYSTEM;
    }

    @Override
    public Object getInfo() {
        Map<String, Object> values = new HashMap<>();
        OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();

        values.put(NAME, operatingSystemMXBean.getName());
        values.put(VERSION, operatingSystemMXBean.getVersion());
        values.put(ARCH, operatingSystemMXBean.getArch());
        values.put(AVAILABLE_PROCESSORS, operatingSystemMXBean.getAvailableProcessors());
        // Per the JDK contract this is the system load average over the last minute, and it is
        // negative when the platform cannot supply it; the value is stored as is.
        values.put(SYSTEM_CPU_LOAD_AVERAGE, operatingSystemMXBean.getSystemLoadAverage());

        try {
            // getProcessCpuLoad exists only on the platform-specific bean, not on the standard
            // interface, hence the reflective call. It yields a value from 0.0 to 1.0, or a
            // negative value if unavailable. Any exception, including a null result failing the
            // unboxing cast, leaves processCpuLoadCurrent out of the map.
            double processCpuLoad = (Double) MethodUtils.invokeExactMethod(operatingSystemMXBean, GET_PROCESS_CPU_LOAD);
            values.put(PROCESS_CPU_LOAD_CURRENT, processCpuLoad);
        } catch (Exception e) {
            // TODO: Do we need to log?
        }

        return values;
    }
}

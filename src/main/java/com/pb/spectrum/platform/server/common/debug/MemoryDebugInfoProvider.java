/*
 * Reports JVM heap and non-heap usage, plus total and free physical memory in whole gigabytes, as
 * a map under the name "memory". The physical-memory figures come from methods that are not part
 * of the standard OperatingSystemMXBean interface, so they are called reflectively and are left
 * out of the map if that call fails.
 */
package com.pb.spectrum.platform.server.common.debug;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.OperatingSystemMXBean;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.reflect.MethodUtils;

public class MemoryDebugInfoProvider implements DebugInfoProvider {

    private static final String MEMORY = "memory";
    private static final String GB = "GB";

    @Override
    public String getName() {
        return MEMORY;
    }

    @Override
    public Object getInfo() {
        MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
        OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();

        Map<String, Object> values = new HashMap<>();
        values.put("heapMemoryUsage", memoryMXBean.getHeapMemoryUsage());
        values.put("nonHeapMemoryUsage", memoryMXBean.getNonHeapMemoryUsage());
        try {
            // The management interface of the operating system MXBean is OS-specific. Some attributes are not available on some platforms,
            // so they are looked up reflectively.
            long totalPhysicalMemory = (Long) MethodUtils.invokeExactMethod(operatingSystemMXBean, "getTotalPhysicalMemorySize");
            // Integer division rounds down to whole GiB, so 17,179,869,184 bytes gives "16GB" and
            // anything under 1 GiB gives "0GB"; the int divisor 1073741824 is widened to long.
            values.put("totalPhysicalMemory", totalPhysicalMemory / (1024 * 1024 * 1024) + GB);

            // Both lookups share one try block, so if the total-memory call throws, the
            // free-memory key is never attempted and neither key appears.
            long freePhysicalMemory = (Long) MethodUtils.invokeExactMethod(operatingSystemMXBean, "getFreePhysicalMemorySize");
            values.put("freePhysicalMemory", freePhysicalMemory / (1024 * 1024 * 1024) + GB);
        } catch (Exception e) {
            // TODO: Do we need to log?
        }
        return values;
    }
}

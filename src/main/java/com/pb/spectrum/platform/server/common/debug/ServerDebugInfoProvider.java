/*
 * Reports the product version constant, JVM start time, uptime, class path and native library path
 * as a map under the name "server". All values except the version come from the RuntimeMXBean on
 * each call.
 */
package com.pb.spectrum.platform.server.common.debug;

import com.pb.spectrum.platform.server.common.CommonSystemUtils;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ServerDebugInfoProvider implements DebugInfoProvider {

    private static final String SERVER = "server";

    @Override
    public String getName() {
        return SERVER;
    }

    @Override
    public Object getInfo() {
        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        Map<String, Object> values = new HashMap<>();
        values.put("version", CommonSystemUtils.VERSION);
        // Date.toString formats the start time in the JVM's default time zone.
        values.put("startTime", new Date(runtimeMXBean.getStartTime()).toString());
        // Uptime is in whole minutes, truncated: 125,000 ms gives 2.
        values.put("uptime", runtimeMXBean.getUptime() / (1000 * 60));
        values.put("classpath", runtimeMXBean.getClassPath());
        values.put("libraryPath", runtimeMXBean.getLibraryPath());

        return values;
    }
}

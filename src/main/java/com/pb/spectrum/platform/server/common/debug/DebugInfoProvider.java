package com.pb.spectrum.platform.server.common.debug;

/**
 * Debug info provider for {@link DebugManager}.
 */
public interface DebugInfoProvider {
    /**
     * Name of the debug entry returned by {@link #getInfo()}.
     *
     * @return name of debug entry
     */
    String getName();

    /**
     * Create debug info object.
     *
     * @return debug info
     */
    Object getInfo();
}

package com.pb.spectrum.platform.server.common.debug;

import java.util.Map;

/**
 * What the debug info providers report, by provider name; written as platform.json.
 */
public class DebugInfo {

    /**
     * Null until setInfo is called; keyed by provider name.
     */
    private Map<String, Object> info;

    public Map<String, Object> getInfo() {
        return info;
    }

    public void setInfo(Map<String, Object> info) {
        this.info = info;
    }
}

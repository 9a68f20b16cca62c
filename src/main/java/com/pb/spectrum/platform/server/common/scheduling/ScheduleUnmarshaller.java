package com.pb.spectrum.platform.server.common.scheduling;

import com.pb.spectrum.api.scheduling.ScheduleCondition;
import com.pb.spectrum.api.scheduling.ScheduleException;

/**
 * Reads a schedule from its XML.
 */
public final class ScheduleUnmarshaller {

    private ScheduleUnmarshaller() {
    }

    public static ScheduleCondition unmarshal(String xml) throws ScheduleException {
        throw new UnsupportedOperationException("finished in the Scheduling issue");
    }
}

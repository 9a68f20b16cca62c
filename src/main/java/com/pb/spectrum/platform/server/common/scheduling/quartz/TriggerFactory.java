package com.pb.spectrum.platform.server.common.scheduling.quartz;

import com.pb.spectrum.api.scheduling.ScheduleCondition;

import org.quartz.Trigger;
import org.quartz.TriggerKey;

/**
 * Creates the Quartz trigger of a schedule.
 */
public class TriggerFactory {

    public Trigger create(TriggerKey triggerKey, ScheduleCondition schedule) {
        throw new UnsupportedOperationException("finished in the Scheduling issue");
    }
}

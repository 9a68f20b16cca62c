package com.pb.spectrum.platform.server.common.scheduling.quartz;

import com.pb.spectrum.api.scheduling.ScheduleCondition;

import java.util.Date;

import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;

/**
 * Creates the Quartz trigger of a schedule: a simple trigger from its start date (now when it has
 * none), repeated the repeat count more times (-1 for ever), the repeat interval apart.
 */
public class TriggerFactory {

    public Trigger create(TriggerKey triggerKey, ScheduleCondition schedule) {
        // With no start date the trigger fires at once.
        Date start = schedule.getStartDate() != null ? schedule.getStartDate() : new Date();
        // The repeat count counts firings after the first. A count of 2 with a 60000 ms interval
        // fires at start, then at +1 and +2 minutes.
        return TriggerBuilder.newTrigger().withIdentity(triggerKey).startAt(start)
                .withSchedule(SimpleScheduleBuilder.simpleSchedule()
                        .withIntervalInMilliseconds(schedule.getRepeatInterval())
                        .withRepeatCount(schedule.getRepeatCount()))
                .build();
    }
}

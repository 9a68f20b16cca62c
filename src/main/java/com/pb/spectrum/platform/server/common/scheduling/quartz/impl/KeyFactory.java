package com.pb.spectrum.platform.server.common.scheduling.quartz.impl;

import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;

import org.quartz.JobKey;
import org.quartz.TriggerKey;

/**
 * The Quartz job and trigger keys of a task: its id, in a group per runnable type.
 */
public class KeyFactory {

    public JobKey createJobKey(GeneralTask task) {
        // Ids need be unique only within a runnable type. The same id under two types gives two
        // keys.
        return new JobKey(task.getId(), task.getRunnableType().name());
    }

    public TriggerKey createTriggerKey(GeneralTask task) {
        // This uses the same name and group as the job key.
        return new TriggerKey(task.getId(), task.getRunnableType().name());
    }
}

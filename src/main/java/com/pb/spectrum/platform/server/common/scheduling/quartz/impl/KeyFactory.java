package com.pb.spectrum.platform.server.common.scheduling.quartz.impl;

import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;

import org.quartz.JobKey;
import org.quartz.TriggerKey;

/**
 * The Quartz job and trigger keys of a task.
 */
public class KeyFactory {

    public JobKey createJobKey(GeneralTask task) {
        throw new UnsupportedOperationException("finished in the Scheduling issue");
    }

    public TriggerKey createTriggerKey(GeneralTask task) {
        throw new UnsupportedOperationException("finished in the Scheduling issue");
    }
}

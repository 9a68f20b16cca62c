package com.pb.spectrum.platform.server.common.scheduling.quartz;

import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;

import org.quartz.JobDetail;

/**
 * Creates the Quartz job of a task.
 */
public class JobDetailFactory {

    public JobDetail create(GeneralTask task) {
        throw new UnsupportedOperationException("finished in the Scheduling issue");
    }
}

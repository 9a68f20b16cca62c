package com.pb.spectrum.platform.server.common.scheduling.quartz.impl;

import com.pb.spectrum.platform.server.common.scheduling.task.GeneralTaskRunner;

import org.quartz.Job;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;

/**
 * The Quartz job factory: a fired job runs the runner registered for its task's type.
 */
public class GeneralTaskRunnerJobFactory implements JobFactory {

    public void register(GeneralTaskRunner runner) {
        throw new UnsupportedOperationException("finished in the Scheduling issue");
    }

    @Override
    public Job newJob(TriggerFiredBundle bundle, Scheduler scheduler) throws SchedulerException {
        throw new UnsupportedOperationException("finished in the Scheduling issue");
    }
}

package com.pb.spectrum.platform.server.common.scheduling.quartz.impl;

import com.pb.spectrum.api.scheduling.ScheduleException;
import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.common.scheduling.quartz.JobDetailFactory;
import com.pb.spectrum.platform.server.common.scheduling.task.GeneralTaskRunner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.quartz.Job;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;

/**
 * The Quartz job factory: a fired job runs a prototype of the runner registered for its task's
 * type, with the task the job carries.
 */
public class GeneralTaskRunnerJobFactory implements JobFactory {

    /**
     * One runner per type. Registered runners only serve as templates; each firing runs a
     * prototype.
     */
    private final Map<GeneralTask.RunnableType, GeneralTaskRunner> runners = new ConcurrentHashMap<>();

    /**
     * Registers the runner of its type, in place of any runner registered for it before.
     */
    public void register(GeneralTaskRunner runner) {
        runners.put(runner.getType(), runner);
    }

    @Override
    public Job newJob(TriggerFiredBundle bundle, Scheduler scheduler) throws SchedulerException {
        GeneralTask task = (GeneralTask) bundle.getJobDetail().getJobDataMap().get(JobDetailFactory.TASK);
        // A job with no task and a task of an unregistered type both end in the SchedulerException
        // below.
        GeneralTaskRunner runner = task != null ? runners.get(task.getRunnableType()) : null;
        if (runner == null) {
            throw new SchedulerException("No task runner for job " + bundle.getJobDetail().getKey());
        }
        // A new runner per firing, so overlapping firings never share one runner's task field.
        GeneralTaskRunner prototype = runner.prototype();
        try {
            prototype.setTask(task);
        } catch (ScheduleException e) {
            // Quartz only declares SchedulerException here, so the task's ScheduleException is
            // wrapped.
            throw new SchedulerException(e);
        }
        // The JobExecutionContext is unused. The prototype already holds everything it needs.
        return context -> prototype.run();
    }
}

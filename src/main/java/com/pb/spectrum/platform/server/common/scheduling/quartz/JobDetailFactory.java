package com.pb.spectrum.platform.server.common.scheduling.quartz;

import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.common.scheduling.quartz.impl.KeyFactory;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;

/**
 * Creates the Quartz job of a task. The job carries the task in its data map; the scheduler's
 * job factory (GeneralTaskRunnerJobFactory) turns it into the runner of the task's type, so the
 * job class itself is never instantiated.
 */
public class JobDetailFactory {

    /**
     * The key of the task in the job's data map.
     */
    public static final String TASK = "task";

    private KeyFactory keyFactory = new KeyFactory();

    public JobDetail create(GeneralTask task) {
        // The key is the task id in its type's group. A second task with the same id and type gets
        // the same key.
        JobDetail job = JobBuilder.newJob(Job.class).withIdentity(keyFactory.createJobKey(task)).build();
        // The task object is stored under TASK, where GeneralTaskRunnerJobFactory reads it back.
        job.getJobDataMap().put(TASK, task);
        return job;
    }
}

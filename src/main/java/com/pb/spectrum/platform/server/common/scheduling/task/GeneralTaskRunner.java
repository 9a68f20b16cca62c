package com.pb.spectrum.platform.server.common.scheduling.task;

import com.pb.spectrum.api.scheduling.ScheduleCondition;
import com.pb.spectrum.api.scheduling.ScheduleException;
import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.common.scheduling.SchedulerManager;
import com.pb.spectrum.platform.server.common.scheduling.TaskProvider;
import com.pb.spectrum.platform.server.common.scheduling.quartz.impl.GeneralTaskRunnerJobFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * Runs scheduled tasks and reports their execution to the task provider.
 */
public abstract class GeneralTaskRunner implements InitializingBean, Runnable {
    private static final Log log = LogFactory.getLog(GeneralTaskRunner.class);

    protected SchedulerManager schedulerManager;
    protected TaskProvider taskProvider;
    protected GeneralTaskRunnerJobFactory jobFactory;
    /**
     * Every failure caught by run() is appended here and never cleared by this class, so the list
     * grows across runs of the same instance.
     */
    protected List<Throwable> exceptions = new ArrayList<Throwable>();


    /**
     * Sets the scheduler manager that allows tasks to be chained.
     *
     * @param schedulerManager scheduler manager
     */
    public void setSchedulerManager(SchedulerManager schedulerManager) {
        this.schedulerManager = schedulerManager;
    }

    /**
     * Sets the task provider that is notified when a task has been executed.
     *
     * @param taskProvider task provider
     */
    public void setTaskProvider(TaskProvider taskProvider) {
        this.taskProvider = taskProvider;
    }

    /**
     * Sets the job factory (so that this task can be registered with the factory that
     * creates Jobs for the task runner).
     *
     * @param jobFactory job factory
     */
    public void setJobFactory(GeneralTaskRunnerJobFactory jobFactory) {
        this.jobFactory = jobFactory;
    }

    public List<Throwable> getExceptions() {
        return exceptions;
    }

    @Override
    public void afterPropertiesSet() {
        // Only checked when assertions are enabled; otherwise a missing factory surfaces as a
        // NullPointerException on the next line.
        assert jobFactory != null : "jobFactory cannot be null";
        this.jobFactory.register(this);
    }

    @Override
    public void run() {
        // The post task is scheduled only after runTask returns normally; an exception from
        // runTask skips the chained task.
        try {
            runTask();
            if(canSchedulePost()) {
                schedulePost();
            }
        } catch (Throwable ex) {
            log.error("Error running task.", ex);
            exceptions.add(ex);
        } finally {
            GeneralTask task = getTask();
            String taskId = task != null ? task.getId() : null;
            taskProvider.taskExecuted(taskId, new Date());
        }
    }

    //*************************************
    // Abstract Methods
    //*************************************

    public abstract void setTask(GeneralTask task) throws ScheduleException;

    public abstract GeneralTask getTask();

    public abstract GeneralTask.RunnableType getType();

    public abstract void runTask();

    public abstract GeneralTaskRunner prototype();


    /**
     * Both a post task and a post schedule are required; either one alone schedules nothing.
     * Assumes getTask() is non-null.
     */
    private boolean canSchedulePost () {
        GeneralTask postTask = getTask().getPostTask();
        ScheduleCondition postSchedule = getTask().getPostSchedule();
        return postTask!=null && postSchedule!=null;
    }

    private void schedulePost () throws ScheduleException {
        GeneralTask postTask = getTask().getPostTask();
        ScheduleCondition postSchedule = getTask().getPostSchedule();
        // A ScheduleException thrown here is caught by run() like a task failure.
        schedulerManager.addTask(postTask, postSchedule, true);
    }


}

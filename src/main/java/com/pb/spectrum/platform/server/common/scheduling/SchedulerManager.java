package com.pb.spectrum.platform.server.common.scheduling;

import com.pb.spectrum.api.scheduling.ScheduleCondition;
import com.pb.spectrum.api.scheduling.ScheduleException;
import com.pb.spectrum.platform.server.common.scheduling.task.Daemon;

import java.util.Date;

/**
 * Schedules GeneralTasks and runs the tasks of registered daemons once the scheduler starts.
 */
public interface SchedulerManager {

    /**
     * Daemons registered here get their tasks added, without replacing existing jobs, each time
     * the scheduler is started from a stopped or standby state.
     */
    void register(Daemon daemon);

    void unregister(Daemon daemon);

    /**
     * Add or reschedule a job using the scheduling information maintained in the task.
     *
     * @param task the task to schedule
     * @param replace if a job with the same name already exists, true means the job is rescheduled, false means it is left as it is
     * @throws com.pb.spectrum.api.scheduling.ScheduleException
     */
    void addTask(GeneralTask task, boolean replace) throws ScheduleException;

    /**
     * Add or reschedule a job with the supplied schedule.
     *
     * @param task the task to schedule
     * @param schedule the schedule for the task
     * @param replace if a job with the same name already exists, true means the job is rescheduled, false means it is left as it is
     * @throws com.pb.spectrum.api.scheduling.ScheduleException
     */
    void addTask(GeneralTask task, ScheduleCondition schedule, boolean replace) throws ScheduleException;

    /**
     * Delete a scheduled task.
     *
     * @param task the task to remove
     * @throws com.pb.spectrum.api.scheduling.ScheduleException
     */
    void deleteTask(GeneralTask task) throws ScheduleException;

    /**
     * Get task's next fire time
     * @param task the scheduled task
     * @return the next fire time of the task's trigger
     *
     * @throws com.pb.spectrum.api.scheduling.ScheduleException if no trigger with a next fire time is found for the task
     */
    Date getNextFireTime(GeneralTask task) throws ScheduleException;
}

package com.pb.spectrum.platform.server.common.scheduling;

import com.pb.spectrum.api.scheduling.ScheduleException;

import java.util.Date;
import java.util.List;

/**
 * TaskProvider supplies the tasks to schedule and is notified when they are executed.
 */
public interface TaskProvider {

    /**
     * Returns the tasks that should be scheduled.
     */
    List<GeneralTask> listTasks();

    /**
     * Called with the task id and the run time after a task has executed.
     */
    void taskExecuted(String taskId, Date date);

    /**
     * Disables the task with the given id.
     *
     * @param taskId the id of the task to disable
     */
    boolean disableTask(String taskId) throws ScheduleException;
}

package com.pb.spectrum.platform.server.common.scheduling.task;

import com.pb.spectrum.api.scheduling.ScheduleCondition;
import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;

/**
 * Something that runs a task of its own on a schedule once the scheduler starts.
 */
public interface Daemon {

    /**
     * The task's runnable type selects the runner that carries it out.
     */
    GeneralTask getTask();

    /**
     * The schedule on which the daemon's task runs.
     */
    ScheduleCondition getScheduleCondition();
}

package com.pb.spectrum.platform.server.common.scheduling.impl;

import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.common.scheduling.TaskProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the tasks it is given, in memory: a run reported for a task's id becomes that task's last
 * run, which the scheduler reads when the task is added again.
 */
public class TaskProviderImpl implements TaskProvider {

    private final Map<String, GeneralTask> tasks = new ConcurrentHashMap<>();

    /**
     * This adds to the tasks already held; a task with an id already present replaces the old one.
     * A null id fails, since ConcurrentHashMap takes no null keys.
     */
    public void setTasks(List<GeneralTask> tasks) {
        for (GeneralTask task : tasks) {
            this.tasks.put(task.getId(), task);
        }
    }

    @Override
    public List<GeneralTask> listTasks() {
        // Returns a snapshot copy, in no set order. Later changes to the provider do not show in
        // it.
        return new ArrayList<>(tasks.values());
    }

    @Override
    public void taskExecuted(String taskId, Date date) {
        // ConcurrentHashMap.get(null) throws, hence the null check. Unknown ids are ignored.
        GeneralTask task = taskId != null ? tasks.get(taskId) : null;
        if (task != null) {
            task.setLastRun(date);
        }
    }

    @Override
    public boolean disableTask(String taskId) {
        // taskId must not be null here.
        GeneralTask task = tasks.get(taskId);
        if (task == null) {
            return false;
        }
        // This changes the held task object itself. Returns false for an unknown id.
        task.setEnabled(false);
        return true;
    }
}

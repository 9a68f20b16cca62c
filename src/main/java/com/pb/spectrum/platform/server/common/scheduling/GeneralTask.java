package com.pb.spectrum.platform.server.common.scheduling;

import com.pb.spectrum.api.scheduling.ScheduleCondition;

import java.io.Serializable;
import java.util.Date;

/**
 * A task that the scheduler runs; the runner of its {@link RunnableType} carries it out. A post
 * task, when set with a post schedule, is scheduled after a successful run.
 */
public abstract class GeneralTask implements Serializable {

    /**
     * Tasks travel in a Quartz job's data map. Changing this makes tasks serialized earlier
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The kinds of task, each with its own runner.
     */
    public enum RunnableType {
        /**
         * The constant's name is also the Quartz key group (see KeyFactory). Renaming it moves
         * jobs and triggers of that type to another group.
         */
        CALLBACK
    }

    private String id;
    private String name;
    private boolean enabled;
    private Date lastRun;
    private String scheduleXml;
    private GeneralTask postTask;
    private ScheduleCondition postSchedule;

    /**
     * This must not return null. KeyFactory calls name() on it, and the job factory uses it to
     * find the runner.
     */
    public abstract RunnableType getRunnableType();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Date getLastRun() {
        return lastRun;
    }

    public void setLastRun(Date lastRun) {
        this.lastRun = lastRun;
    }

    public String getScheduleXml() {
        return scheduleXml;
    }

    public void setScheduleXml(String scheduleXml) {
        this.scheduleXml = scheduleXml;
    }

    public GeneralTask getPostTask() {
        return postTask;
    }

    public void setPostTask(GeneralTask postTask) {
        this.postTask = postTask;
    }

    public ScheduleCondition getPostSchedule() {
        return postSchedule;
    }

    public void setPostSchedule(ScheduleCondition postSchedule) {
        this.postSchedule = postSchedule;
    }

    @Override
    public String toString() {
        // Schedule and post task are left out of the text.
        return getClass().getSimpleName() + " id=" + id + " name=" + name + " enabled=" + enabled + " lastRun=" + lastRun;
    }
}

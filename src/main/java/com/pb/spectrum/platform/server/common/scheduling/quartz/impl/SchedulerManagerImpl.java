/*
 * Adapts a Quartz Scheduler to the SchedulerManager interface. Injected factories turn each task
 * into a JobDetail and a Trigger, which are scheduled, replaced, deleted or queried by keys
 * derived from the task. Startup has two stages: start() obtains the scheduler and installs the
 * job factory, and only startup()/init() begins firing triggers and schedules the task of every
 * registered Daemon. start() must run first, because it sets the scheduler field that the Quartz
 * calls go through. After shutdown() sets the stopped flag, deleteTask and deleteJob do nothing.
 */
package com.pb.spectrum.platform.server.common.scheduling.quartz.impl;

import com.pb.spectrum.api.productsdk.DeployableManager;
import com.pb.spectrum.api.productsdk.DeploymentManager;
import com.pb.spectrum.api.scheduling.ScheduleCondition;
import com.pb.spectrum.api.scheduling.ScheduleException;
import com.pb.spectrum.platform.server.common.api.SpectrumRuntimeException;
import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.common.scheduling.ScheduleUnmarshaller;
import com.pb.spectrum.platform.server.common.scheduling.SchedulerManager;
import com.pb.spectrum.platform.server.common.scheduling.quartz.JobDetailFactory;
import com.pb.spectrum.platform.server.common.scheduling.quartz.TriggerFactory;
import com.pb.spectrum.platform.server.common.scheduling.task.Daemon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SchedulerMetaData;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.spi.JobFactory;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName="com.pb.spectrum.platform.common:manager=SchedulerManagerService", description="Scheduler Manager")
@DeployableManager
public class SchedulerManagerImpl implements SchedulerManager, DeploymentManager {
    private static final Log log = LogFactory.getLog(SchedulerManager.class);

    private SchedulerFactory schedulerFactory;
    private JobFactory jobFactory;
    private JobDetailFactory jobDetailFactory;
    private TriggerFactory triggerFactory;
    /**
     * Builds Quartz job and trigger keys from a task. deleteTask and getTrigger rebuild the keys
     * from the task instead of storing them.
     */
    private KeyFactory keyFactory = new KeyFactory();

    /**
     * Synchronized so that register and unregister can run from other threads; init holds this
     * list's lock while it iterates.
     */
    private List<Daemon> daemons = Collections.synchronizedList(new ArrayList<Daemon>());

    /**
     * Set by shutdown and never cleared in this class. It stops a second shutdown call and makes
     * later deletions return early.
     */
    private boolean stopped;
    private Scheduler scheduler;

    public void setJobDetailFactory(JobDetailFactory jobDetailFactory) {
        this.jobDetailFactory = jobDetailFactory;
    }

    public void setTriggerFactory(TriggerFactory triggerFactory) {
        this.triggerFactory = triggerFactory;
    }

    public void setSchedulerFactory(SchedulerFactory schedulerFactory) {
        this.schedulerFactory = schedulerFactory;
    }

    public void setJobFactory(JobFactory jobFactory) {
        this.jobFactory = jobFactory;
    }

    @Override
    public void start() {
        try {
            // This only obtains the scheduler; triggers start firing only when init() calls
            // scheduler.start(). Setting the job factory makes Quartz create job instances through
            // the injected JobFactory.
            scheduler = schedulerFactory.getScheduler();
            scheduler.setJobFactory(jobFactory);
        } catch (SchedulerException e) {
            throw new SpectrumRuntimeException(e);
        }
    }

    @ManagedOperation(description="Starts the scheduler's threads that fire triggers.  Affects the scheduler on this server only.")
    public void startup() {
        init();
    }

    @Override
    public void stop() {
        shutdown();
    }

    public void shutdown() {
        if (!stopped) {
            stopped = true;
            try {
                // shutdown(true) waits for running jobs to finish before returning. Any failure is
                // only logged, so stop() does not throw.
                scheduler.shutdown(true);
                log.info("Stopped");
            } catch (Exception e) { // not much we can do about this
                log.warn(e);
            }
        }
    }

    @Override
    public boolean accepts(Object deployableEntity) {
        // Accepts no deployable entity, and deploy and undeploy do nothing.
        return false;
    }

    @Override
    public void deploy(Object deployableEntity) {
    }

    @Override
    public void undeploy(Object deployableEntity) {
    }

    @ManagedOperation(description="Temporarily halts the Scheduler's firing of Triggers.  Affects the scheduler on this server only.")
    public void standby() throws SchedulerException {
        try {
            scheduler.standby();
        } catch (SchedulerException e) {
            log.debug(e);
            throw new SchedulerException(e);
        }
    }

    @ManagedOperation(description="Clears (deletes!) all scheduling data in the scheduler repository.  Invoke TaskManagerService.scheduleAllTasks() to reinitialize the repository.  Affects all schedulers!")
    public void clear() throws ScheduleException {
        try {
            scheduler.clear();
        } catch (SchedulerException e) {
            log.debug(e);
            throw new ScheduleException(e);
        }
    }

    @Override
    public void addTask(GeneralTask task, boolean replace) throws ScheduleException {
        try {
                // Reads the schedule from the task's own XML and then uses the same path as an
                // explicitly supplied schedule.
                ScheduleCondition schedule = ScheduleUnmarshaller.unmarshal(task.getScheduleXml());
                addTask(task, schedule, replace);
        } catch (ScheduleException e) {
            throw new ScheduleException(e);
        }
    }

    @Override
    public void addTask(GeneralTask task, ScheduleCondition schedule, boolean replace) throws ScheduleException {
        try {
            // A task that fails isRunnable is skipped: nothing is scheduled and no exception is
            // thrown.
            if (isRunnable(task, schedule)) {
                JobDetail job = jobDetailFactory.create(task);
                TriggerKey triggerKey = keyFactory.createTriggerKey(task);
                Trigger trigger = triggerFactory.create(triggerKey, schedule);

                // Existence is checked by job key. With replace=false an existing job keeps its
                // old trigger, and the newly built trigger is discarded.
                if (scheduler.checkExists(job.getKey())) {
                    if (replace) {
                        log.debug("Rescheduling " + task.getName());
                        // The job is deleted with all its triggers before rescheduling, so a job
                        // that had extra triggers ends up with only the new one.
                        deleteTask(task);
                        scheduleJob(job, trigger);
                    }
                } else {
                    log.debug("Scheduling " + task.getName());
                    scheduleJob(job, trigger);
                }
            }
        } catch (SchedulerException se) {
            log.debug(se.getMessage(), se);
            throw new ScheduleException(se);
        }
    }

    /**
     * Schedules one job with one trigger through the batch scheduleJobs call. Its replace flag
     * overwrites a stored job or trigger with the same key instead of failing with
     * ObjectAlreadyExistsException.
     */
    private void scheduleJob(JobDetail job, Trigger trigger) throws SchedulerException {
        Set<Trigger> triggers = new HashSet<Trigger>();
        triggers.add(trigger);
        Map<JobDetail, Set<? extends Trigger>> jobs = new Hashtable<>();
        jobs.put(job, triggers);

        // Boolean is whether to overwrite existing jobs
        scheduler.scheduleJobs(jobs, true);
    }

    @Override
    public void deleteTask(GeneralTask task) throws ScheduleException {
        // Once stopped, the Quartz scheduler has been shut down, so deletion is skipped silently
        // instead of failing.
        if (stopped) {
            return;
        }

        // Unschedule regardless of whether the job is in the scheduler
        log.debug("Unscheduling " + task.getName());
        // The trigger goes first, and an error there is only logged. Deleting the job then removes
        // any remaining triggers, and an error there propagates as ScheduleException.
        unscheduleJob(keyFactory.createTriggerKey(task));
        deleteJob(keyFactory.createJobKey(task));
    }

    @ManagedOperation(description="Delete the specified job, and any associated triggers, from the scheduler repository.  Affects all schedulers!")
    @ManagedOperationParameters({ @ManagedOperationParameter(description = "Job Name", name = "name"),
                                  @ManagedOperationParameter(description = "Job Group", name = "group") })
    public void deleteJob(String name, String group) throws ScheduleException {
        if (stopped) {
            return;
        }

        // Delete regardless of whether the job is in the scheduler
        log.debug("Unscheduling " + name);
        deleteJob(new JobKey(name, group));
    }

    /**
     * Quartz returns false instead of throwing when no trigger has this key, so a missing trigger
     * passes silently.
     */
    private void unscheduleJob(TriggerKey triggerKey) {
        try {
            scheduler.unscheduleJob(triggerKey);
        } catch (SchedulerException se) {
            log.debug(se.getMessage(), se);
        }
    }

    /**
     * Deleting a job that is not stored returns false and does not throw.
     */
    private void deleteJob(JobKey jobKey) throws ScheduleException {
        try {
            scheduler.deleteJob(jobKey);
        } catch (SchedulerException se) {
            log.debug(se.getMessage(), se);
            throw new ScheduleException(se);
        }
    }

    @Override
    public Date getNextFireTime(GeneralTask task) throws ScheduleException {
        Trigger trigger = getTrigger(task);
        // A trigger that has finished firing has no next fire time. That case, a missing trigger
        // and a shut-down scheduler all end in the exception below.
        if (trigger != null && trigger.getNextFireTime() != null) {
            return trigger.getNextFireTime();
        }

        throw new ScheduleException("Trigger not found for task " + task.getName());
    }

    @Override
    public void register(Daemon daemon) {
        // The assertion is checked only when assertions are enabled (-ea). Otherwise a null daemon
        // is added to the list.
        assert daemon != null : "daemon cannot be null";
        daemons.add(daemon);
    }

    @Override
    public void unregister(Daemon daemon) {
        assert daemon != null : "daemon cannot be null";
        daemons.remove(daemon);
    }

    public void init() {
        try {
            // A scheduler that is in standby is started again and the daemon tasks are added
            // again. Because replace is false, jobs already stored are left unchanged.
            if (scheduler.isStarted() && !scheduler.isInStandbyMode()) {
                log.debug("Scheduler already started");
            } else {
                scheduler.start();
                log.info("Started");

                if (daemons != null) {
                    // The list's lock is held while iterating, so register and unregister wait. A
                    // daemon whose task fails to schedule does not stop the others.
                    synchronized (daemons) {
                        for (Daemon daemon : daemons) {
                            try {
                                addTask(daemon.getTask(), daemon.getScheduleCondition(), false);
                            } catch (ScheduleException e) {
                                // A daemon whose schedule fails is logged, and the loop continues
                                // with the remaining daemons.
                                log.error(e);
                            }
                        }
                    }
                }
            }

            if (log.isDebugEnabled()) {
                // The metadata is fetched only when debug logging is enabled.
                SchedulerMetaData metaData = scheduler.getMetaData();
                log.debug(metaData.getSummary());
            }
        } catch (Exception e) { // not much we can do about this
            // Any failure, including a scheduler that cannot start, is logged and swallowed, so
            // callers of startup() see no exception.
            log.error(e);
        }
    }

    private Trigger getTrigger(GeneralTask task) throws ScheduleException {
        try {
            // Quartz calls fail once the scheduler is shut down, so null is returned and
            // getNextFireTime reports the trigger as not found.
            if (scheduler.isShutdown()) {
                return null;
            }
            TriggerKey key = keyFactory.createTriggerKey(task);
            return scheduler.getTrigger(key);
        } catch (SchedulerException e) {
            throw new ScheduleException("Cannot get trigger from scheduler for task " + task.getName(), e);
        }
    }

    /**
     * Example: a task last run on day 5 with a schedule starting on day 10 is runnable again. If
     * the start is day 3, it is runnable only when the schedule repeats indefinitely. A task that
     * never ran, with a non-null schedule, is runnable, and a disabled task or a null schedule
     * never is.
     */
    private boolean isRunnable(GeneralTask task, ScheduleCondition schedule) {
        if (schedule != null && task.isEnabled()) {
            if (schedule.getStartDate() != null && task.getLastRun() != null && schedule.getStartDate().after(task.getLastRun())) {
                return true;
            }
            if (schedule.getRepeatCount() == SimpleTrigger.REPEAT_INDEFINITELY || task.getLastRun() == null) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Tests SchedulerManagerImpl against a real Quartz scheduler, using CountingRunner so each run is
 * tallied per task id in a static map. The static helpers create, task, schedule, runs, await and
 * scheduled are also used by ProductCallbackTest. create wires and starts a manager, after which
 * each test calls startup. Tests observe the scheduler only through run counts and
 * getNextFireTime, which scheduled turns into a boolean. Each test assigns the manager field, and
 * the @After method shuts it down.
 */
package com.pb.spectrum.platform.server.common.scheduling;

import static org.junit.Assert.*;

import com.pb.spectrum.api.scheduling.ScheduleCondition;
import com.pb.spectrum.api.scheduling.ScheduleException;
import com.pb.spectrum.platform.server.common.scheduling.impl.TaskProviderImpl;
import com.pb.spectrum.platform.server.common.scheduling.quartz.JobDetailFactory;
import com.pb.spectrum.platform.server.common.scheduling.quartz.TriggerFactory;
import com.pb.spectrum.platform.server.common.scheduling.quartz.impl.GeneralTaskRunnerJobFactory;
import com.pb.spectrum.platform.server.common.scheduling.quartz.impl.SchedulerManagerImpl;
import com.pb.spectrum.platform.server.common.scheduling.task.Daemon;
import com.pb.spectrum.platform.server.common.scheduling.task.GeneralTaskRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.quartz.impl.StdSchedulerFactory;

public class SchedulerManagerImplTest {

    /** Counts the runs of each task id; a task named "fail" throws. */
    static class CountingRunner extends GeneralTaskRunner {
        /**
         * Never cleared here, so a task id reused in another test keeps its earlier count;
         * computeIfAbsent on a ConcurrentHashMap creates one counter per id even when two worker
         * threads run at once.
         */
        static final Map<String, AtomicInteger> RUNS = new ConcurrentHashMap<>();
        private GeneralTask task;

        @Override public void setTask(GeneralTask gt) { task = gt; }
        @Override public GeneralTask getTask() { return task; }
        @Override public GeneralTask.RunnableType getType() { return GeneralTask.RunnableType.CALLBACK; }

        @Override public void runTask() {
            // The count is taken before the throw, so a failing run still counts; appliesTheRules
            // relies on "fail" showing one run.
            RUNS.computeIfAbsent(task.getId(), k -> new AtomicInteger()).incrementAndGet();
            if ("fail".equals(task.getName())) {
                throw new IllegalStateException("fail");
            }
        }

        /**
         * The exceptions reference is copied into each new runner, so exceptions recorded by
         * copies are read through the original runner in appliesTheRules.
         */
        @Override public GeneralTaskRunner prototype() {
            CountingRunner runner = new CountingRunner();
            runner.schedulerManager = schedulerManager;
            runner.taskProvider = taskProvider;
            runner.exceptions = exceptions;
            return runner;
        }
    }

    private final TaskProviderImpl provider = new TaskProviderImpl();
    private final CountingRunner runner = new CountingRunner();
    private SchedulerManagerImpl manager;

    /**
     * Each caller passes its own instance name, because Quartz keeps schedulers of the same name
     * in one JVM as one. The same job factory goes to the manager and the runner, and the runner
     * gets its collaborators before afterPropertiesSet and before the manager starts.
     */
    static SchedulerManagerImpl create(String name, GeneralTaskRunner runner, TaskProvider provider) throws Exception {
        Properties props = new Properties();
        props.setProperty("org.quartz.scheduler.instanceName", name);
        // Two Quartz worker threads, so at most two jobs run at once.
        props.setProperty("org.quartz.threadPool.threadCount", "2");
        GeneralTaskRunnerJobFactory jobFactory = new GeneralTaskRunnerJobFactory();
        SchedulerManagerImpl manager = new SchedulerManagerImpl();
        manager.setSchedulerFactory(new StdSchedulerFactory(props));
        manager.setJobFactory(jobFactory);
        manager.setJobDetailFactory(new JobDetailFactory());
        manager.setTriggerFactory(new TriggerFactory());
        runner.setSchedulerManager(manager);
        runner.setTaskProvider(provider);
        runner.setJobFactory(jobFactory);
        runner.afterPropertiesSet();
        manager.start();
        return manager;
    }

    static GeneralTask task(String id, String name) throws Exception {
        // Only id, name and the enabled flag are set; tests that need a disabled task clear the
        // flag afterwards.
        GeneralTask task = new CallbackTask(null, null, null);
        task.setId(id);
        task.setName(name);
        task.setEnabled(true);
        return task;
    }

    /**
     * startIn is in milliseconds relative to now and may be negative: schedule(-1000, 3, 60000)
     * starts one second in the past and repeats three times a minute apart.
     */
    static ScheduleCondition schedule(long startIn, int repeatCount, long interval) {
        ScheduleCondition schedule = new ScheduleCondition();
        schedule.setStartDate(new Date(System.currentTimeMillis() + startIn));
        schedule.setRepeatCount(repeatCount);
        schedule.setRepeatInterval(interval);
        return schedule;
    }

    static int runs(GeneralTask task) {
        AtomicInteger runs = CountingRunner.RUNS.get(task.getId());
        return runs == null ? 0 : runs.get();
    }

    /** @return the runs of the task once it ran as often, or after 10 s */
    static int await(GeneralTask task, int runs) throws InterruptedException {
        // At most 200 waits of 50 ms, so 10 s; it returns early once the target is reached but
        // reports the real count, which can be higher if the task ran again meanwhile.
        for (int i = 0; i < 200 && runs(task) < runs; i++) {
            Thread.sleep(50);
        }
        return runs(task);
    }

    static boolean scheduled(SchedulerManager manager, GeneralTask task) {
        try {
            // An unknown task, or a manager that rejects the call with ScheduleException, both
            // count as not scheduled.
            return manager.getNextFireTime(task) != null;
        } catch (ScheduleException e) {
            return false;
        }
    }

    @After
    public void shutdown() {
        manager.shutdown();
    }

    @Test
    public void runsDaemonsAndTasksFromTheirScheduleXml() throws Exception {
        manager = create("j11", runner, provider);
        GeneralTask daemonTask = task("daemon", "daemon");
        // Registered before startup, a daemon with schedule(0, 0, 0) is expected to run exactly
        // once as soon as the scheduler starts.
        manager.register(new Daemon() {
            public GeneralTask getTask() { return daemonTask; }
            public ScheduleCondition getScheduleCondition() { return schedule(0, 0, 0); }
        });
        manager.startup();
        assertEquals(1, await(daemonTask, 1));

        GeneralTask task = task("xml", "xml");
        // Repeat count 2 means one first run plus two repeats, hence the three runs awaited below.
        task.setScheduleXml("<ScheduleCondition><repeatCount>2</repeatCount><repeatInterval>300</repeatInterval></ScheduleCondition>");
        provider.setTasks(Arrays.asList(task));
        // No schedule is passed, so the one in the task's schedule XML is expected to be used.
        manager.addTask(task, false);
        assertTrue(scheduled(manager, task));
        assertEquals(3, await(task, 3));
        assertNotNull(task.getLastRun());

        GeneralTask forever = task("forever", "forever");
        manager.addTask(forever, schedule(0, -1, 200), false);
        assertTrue(await(forever, 1) > 0);
        manager.deleteTask(forever);
        assertFalse(scheduled(manager, forever));
        // Same check as for product callbacks: 500 ms to settle, then 800 ms, four 200 ms
        // intervals, with an unchanged count.
        Thread.sleep(500);
        int runs = runs(forever);
        Thread.sleep(800);
        assertEquals(runs, runs(forever));
    }

    @Test
    public void appliesTheRules() throws Exception {
        manager = create("rules", runner, provider);
        manager.startup();
        GeneralTask kept = task("kept", "kept");
        manager.addTask(kept, schedule(60000, 0, 0), false);
        Date first = manager.getNextFireTime(kept);
        // With the replace flag false, adding the same task again keeps the first trigger, 60 s
        // out, although the new one says 120 s.
        manager.addTask(kept, schedule(120000, 0, 0), false);
        assertEquals(first, manager.getNextFireTime(kept));
        manager.addTask(kept, schedule(120000, 0, 0), true);
        assertTrue(manager.getNextFireTime(kept).after(first));

        GeneralTask disabled = task("disabled", "disabled");
        disabled.setEnabled(false);
        manager.addTask(disabled, schedule(60000, -1, 1000), false);
        GeneralTask noSchedule = task("none", "none");
        manager.addTask(noSchedule, false);
        GeneralTask ran = task("ran", "ran");
        ran.setLastRun(new Date());
        // A task that already ran, with a finite schedule that started a second ago, is expected
        // not to be scheduled; the same task with a repeat count of -1 is.
        manager.addTask(ran, schedule(-1000, 3, 60000), false);
        assertFalse(scheduled(manager, disabled) || scheduled(manager, noSchedule) || scheduled(manager, ran));
        manager.addTask(ran, schedule(-1000, -1, 60000), false);
        assertTrue(scheduled(manager, ran));

        GeneralTask ok = task("ok", "ok");
        // Post tasks with an immediate post schedule: the successful task's post task should run
        // once, and the failing task's post task never.
        ok.setPostTask(task("post", "post"));
        ok.setPostSchedule(schedule(0, 0, 0));
        GeneralTask fail = task("fail", "fail");
        fail.setPostTask(task("failPost", "failPost"));
        fail.setPostSchedule(schedule(0, 0, 0));
        provider.setTasks(Arrays.asList(ok, fail));
        manager.addTask(ok, schedule(0, 0, 0), false);
        manager.addTask(fail, schedule(0, 0, 0), false);
        assertEquals(1, await(ok.getPostTask(), 1));
        assertEquals(1, await(fail, 1));
        // Gives the failing task's post task 500 ms in which it must not have run.
        Thread.sleep(500);
        assertEquals(0, runs(fail.getPostTask()));
        assertEquals("fail", runner.getExceptions().get(0).getMessage());
        // lastRun is expected to be set even when the run threw.
        assertNotNull(fail.getLastRun());
    }

    @Test
    public void restartsDaemonsAndStopsOnShutdown() throws Exception {
        manager = create("restart", runner, provider);
        GeneralTask daemonTask = task("daemon", "daemon");
        // Kept in a variable because the daemon returns this same object, so moving its start date
        // later changes what the next registration sees.
        ScheduleCondition schedule = schedule(60000, 0, 0);
        manager.register(new Daemon() {
            public GeneralTask getTask() { return daemonTask; }
            public ScheduleCondition getScheduleCondition() { return schedule; }
        });
        manager.startup();
        Date first = manager.getNextFireTime(daemonTask);
        schedule.setStartDate(new Date(first.getTime() + 60000));
        manager.standby();
        manager.startup();
        // After standby and startup the existing daemon trigger is expected to be kept, not
        // rebuilt from the changed start date.
        assertEquals(first, manager.getNextFireTime(daemonTask));
        manager.deleteTask(daemonTask);
        manager.standby();
        manager.startup();
        // Once the daemon's task is deleted, the next startup is expected to schedule it again
        // from the moved start date, 60 s after the first.
        assertTrue(manager.getNextFireTime(daemonTask).after(first));

        // After shutdown, deleteTask is expected not to throw while getNextFireTime throws
        // ScheduleException; the @After method then calls shutdown a second time.
        manager.shutdown();
        manager.deleteTask(daemonTask);
        try {
            manager.getNextFireTime(daemonTask);
            fail();
        } catch (ScheduleException expected) {
        }
    }
}

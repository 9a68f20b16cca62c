/*
 * Schedules, looks up and cancels callbacks for one product by wrapping each in a CallbackTask and
 * passing it to the shared SchedulerManager. Each accepted task is kept in an in-memory map under
 * a random UUID, and that UUID is the handle returned to callers. Deletion and next-fire-time
 * lookups resolve the handle through this map, so ids this instance never issued are ignored or
 * answered with null. Callback implementations are fetched by name as beans from the Spring
 * application context.
 */
package com.pb.spectrum.platform.server.common.scheduling.impl;

import com.pb.spectrum.api.scheduling.ProductScheduleManager;
import com.pb.spectrum.api.scheduling.ScheduleCallback;
import com.pb.spectrum.api.scheduling.ScheduleCondition;
import com.pb.spectrum.api.scheduling.ScheduleException;
import com.pb.spectrum.platform.server.common.scheduling.CallbackTask;
import com.pb.spectrum.platform.server.common.scheduling.SchedulerManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class ProductScheduleManagerImpl implements ProductScheduleManager {
    private static final Logger logger = LoggerFactory.getLogger(ProductScheduleManager.class);

    private final ApplicationContext carAppContext;
    private SchedulerManager scheduler;
    private String productName;

    /**
     * Not synchronized. An id is added only after the scheduler has accepted the task, and it is
     * removed only after deleteTask returns without throwing.
     */
    private Map<String, CallbackTask> tasks = new HashMap<>();

    ProductScheduleManagerImpl(SchedulerManager scheduler, ApplicationContext carAppContext, String productName){
        this.scheduler = scheduler;
        this.carAppContext = carAppContext;
        this.productName = productName;
    }

    @Override
    public String scheduleCallback(String scheduleCallbackName, ScheduleCondition scheduleCondition,
                                          Serializable scheduleCallbackContext) throws ScheduleException {
        try {
            CallbackTask task = new CallbackTask(scheduleCallbackName, scheduleCallbackContext, productName);
            task.setEnabled(true);
            // A fresh UUID on each call lets the same callback name be scheduled several times as
            // separate tasks. The id is set before addTask so the scheduler sees the task with its
            // id.
            String id = UUID.randomUUID().toString();
            task.setId(id);

            scheduler.addTask(task, scheduleCondition, true);

            logger.debug("scheduleCallback({}) task={}", scheduleCallbackName, task);

            tasks.put(id, task);
            return id;
        } catch (ScheduleException e) {
            throw e;
        } catch (Exception e) {
            throw new ScheduleException(e);
        }
    }

    @Override
    public void deleteScheduledCallback(String id) throws ScheduleException {
        CallbackTask task= tasks.get(id);

        logger.debug("deleteCallback({}) task={}", id, task);

        if (task != null){
            scheduler.deleteTask(task);
            tasks.remove(id);
        }
    }

    @Override
    public void deleteScheduledCallbacks() throws ScheduleException {
        // Copies the keys first, because deleteScheduledCallback removes entries from the map and
        // would break iteration over the live key set.
        List<String> ids = new ArrayList<>(tasks.keySet());
        for (String id : ids) {
            deleteScheduledCallback(id);
        }
    }

    @Override
    public ScheduleCallback getScheduleCallback(String scheduleCallbackName) {
        return (ScheduleCallback) carAppContext.getBean(scheduleCallbackName);
    }

    @Override
    public Date getNextFireTime(String id) throws ScheduleException {
        CallbackTask task= tasks.get(id);
        logger.debug("getNextFireTime({}) task={}", id, task);

        // Returns null for an unknown id, but for a known task the scheduler throws
        // ScheduleException when no trigger or next fire time exists.
        return task != null ? scheduler.getNextFireTime(task) : null;
    }
}

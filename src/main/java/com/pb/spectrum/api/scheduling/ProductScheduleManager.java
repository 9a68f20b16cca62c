package com.pb.spectrum.api.scheduling;

import java.io.Serializable;
import java.util.Date;

/**
 * Schedules a product's callbacks: each fires the product's {@link ScheduleCallback} bean of the
 * given name with the given context.
 */
public interface ProductScheduleManager {

    /**
     * @return the id of the scheduled callback
     */
    String scheduleCallback(String scheduleCallbackName, ScheduleCondition scheduleCondition,
                            Serializable scheduleCallbackContext) throws ScheduleException;

    /**
     * The id is one that scheduleCallback returned.
     */
    void deleteScheduledCallback(String id) throws ScheduleException;

    /**
     * Deletes every callback scheduled through this manager.
     */
    void deleteScheduledCallbacks() throws ScheduleException;

    /**
     * Looks up the same bean name that scheduleCallback takes. The context passed there must be
     * Serializable, since it is stored until the callback fires.
     */
    ScheduleCallback getScheduleCallback(String scheduleCallbackName);

    /**
     * @return when the callback fires next, or null for an unknown id
     */
    Date getNextFireTime(String id) throws ScheduleException;
}

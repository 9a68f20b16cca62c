package com.pb.spectrum.api.scheduling;

import java.io.Serializable;

/**
 * What a product runs when a callback it scheduled fires; a bean of the product's context.
 */
public interface ScheduleCallback {

    /**
     * @param scheduleCallbackContext the context given when the callback was scheduled
     */
    void execute(Serializable scheduleCallbackContext) throws Exception;
}

/*
 * Carries a named schedule callback, its serializable context object and the owning product name
 * as a GeneralTask whose runnable type is CALLBACK. ProductScheduleManagerImpl builds one for each
 * scheduled callback and sets its id and enabled flag before passing it to the SchedulerManager.
 */
package com.pb.spectrum.platform.server.common.scheduling;

import java.io.IOException;
import java.io.Serializable;

public class CallbackTask extends GeneralTask implements Serializable{
    private String scheduleCallbackName;
    private Serializable scheduleCallbackContext;
    private String productName;

    public CallbackTask(String scheduleCallbackName, Serializable scheduleCallbackContext, String productName) throws IOException{
        this.scheduleCallbackName = scheduleCallbackName;
        this.scheduleCallbackContext = scheduleCallbackContext;
        this.productName = productName;
    }

    public String getScheduleCallbackName() {
        return scheduleCallbackName;
    }

    public Serializable getScheduleCallbackContext() {
        return scheduleCallbackContext;
    }

    public String getProductName() {
        return productName;
    }

    @Override
    public RunnableType getRunnableType() {
        return RunnableType.CALLBACK;
    }

    @Override
    public String toString() {
        // Appends the three callback fields to the GeneralTask text; the scheduling code writes
        // this string into its debug logs.
        return super.toString() +
                " scheduleCallbackName=" + scheduleCallbackName +
                " scheduleCallbackContext=" + scheduleCallbackContext +
                " productName=" + productName
                ;
    }
}

/*
 * Runs a product's scheduled callback: the installer yields the product's schedule manager, which
 * yields the callback of the task's name, and that callback is executed with the task's context.
 * The job factory calls prototype on the registered runner, then setTask, then run, so each firing
 * works on its own copy that holds the shared collaborators and its own task.
 */
package com.pb.spectrum.platform.server.common.scheduling.task;

import com.pb.spectrum.api.scheduling.ProductScheduleManager;
import com.pb.spectrum.platform.server.common.api.SpectrumRuntimeException;
import com.pb.spectrum.platform.server.common.scheduling.CallbackTask;
import com.pb.spectrum.platform.server.common.scheduling.GeneralTask;
import com.pb.spectrum.platform.server.common.scheduling.impl.ProductScheduleManagerInstaller;

/**
 * Runs a product's scheduled callback: the {@link com.pb.spectrum.api.scheduling.ScheduleCallback}
 * bean of the task's name in the product's CAR context, called with the task's context.
 */
public class CallbackTaskRunner extends GeneralTaskRunner {

    private ProductScheduleManagerInstaller installer;
    private CallbackTask task;

    /**
     * Sets the installer that knows each product's schedule manager.
     */
    public void setInstaller(ProductScheduleManagerInstaller installer) {
        this.installer = installer;
    }

    @Override
    public void setTask(GeneralTask task) {
        // Casts without checking; the job factory hands this runner only tasks whose runnable type
        // is CALLBACK.
        this.task = (CallbackTask) task;
    }

    @Override
    public GeneralTask getTask() {
        return task;
    }

    @Override
    public GeneralTask.RunnableType getType() {
        return GeneralTask.RunnableType.CALLBACK;
    }

    @Override
    public void runTask() {
        ProductScheduleManager manager = installer.getProductScheduleManager(task.getProductName());
        // Null when no CAR of the product is installed, for example after an undeploy.
        if (manager == null) {
            throw new SpectrumRuntimeException("No schedule manager for product " + task.getProductName());
        }
        try {
            manager.getScheduleCallback(task.getScheduleCallbackName()).execute(task.getScheduleCallbackContext());
        } catch (Exception e) {
            // Wrapped as an unchecked exception so runTask declares no checked exceptions.
            throw new SpectrumRuntimeException(e);
        }
    }

    @Override
    public GeneralTaskRunner prototype() {
        CallbackTaskRunner runner = new CallbackTaskRunner();
        runner.setSchedulerManager(schedulerManager);
        runner.setTaskProvider(taskProvider);
        runner.setJobFactory(jobFactory);
        runner.setInstaller(installer);
        return runner;
    }
}

package com.lk.qqlib.apploader.event;

/**
 * Told when a task stops running; retryLater asks for the task to be started again.
 */
public interface TaskCallback {
    void onTaskStopped(String taskName, boolean retryLater);
}

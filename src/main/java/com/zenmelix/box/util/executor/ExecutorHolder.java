package com.zenmelix.box.util.executor;

import com.bumptech.glide.util.Executors;

import java.util.concurrent.Executor;

public final class ExecutorHolder {

    /**
     * Runs each task on the main thread.
     */
    public static Executor getMainExecutor() {
        // Glide's shared executor, so no handler of its own is kept here.
        return Executors.mainThreadExecutor();
    }
}

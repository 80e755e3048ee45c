package com.jx.jzmetronome.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a task off the main thread, then hands its result to the task on the main thread.
 */
public class JobExecutor {
    private static final JobExecutor INSTANCE = new JobExecutor();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static JobExecutor getInstance() {
        return INSTANCE;
    }

    public <T> void execute(Task<T> task) {
        executor.execute(() -> {
            T result = task.run();
            new Handler(Looper.getMainLooper()).post(() -> task.onMainThread(result));
        });
    }

    public abstract static class Task<T> {
        /** Runs off the main thread. */
        public abstract T run();

        /** Gets run's result on the main thread. */
        public void onMainThread(T result) {
        }
    }
}

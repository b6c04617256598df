/*
 * Starts one worker thread the first time it is needed, and posts tasks to it or to the main
 * looper.
 */
package com.up.ads.tool;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The SDK's threads: one worker thread for its background tasks, and the main thread.
 */
public final class Helper {

    private static Handler workHandler;

    private Helper() {
    }

    private static synchronized Handler work() {
        // The synchronized check makes concurrent first calls share one thread. Worker tasks then
        // run one at a time on that thread.
        if (workHandler == null) {
            HandlerThread thread = new HandlerThread("UPAdsWorker");
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
        return workHandler;
    }

    /** Runs the task on the worker thread, after the tasks queued before it. */
    public static void addToSingleThread(Runnable task) {
        work().post(task);
    }

    /** Runs the task on the worker thread after the delay, in milliseconds. */
    public static void runOnWorkThread(Runnable task, long delay) {
        work().postDelayed(task, delay);
    }

    public static void runOnMainThread(Runnable task) {
        // Always posts, even from the main thread, so the task runs later rather than inline.
        new Handler(Looper.getMainLooper()).post(task);
    }
}

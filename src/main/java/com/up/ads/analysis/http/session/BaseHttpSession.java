/*
 * Gives each session instance its own started thread, named httpSession, with a Handler that posts
 * to it. Subclasses also get a pending-request list and a read/write lock, which they take and
 * release through the four helper methods.
 */
package com.up.ads.analysis.http.session;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The queue and the background thread of an HTTP session. lockRun guards changes to the queue,
 * lockList reads of it.
 */
public abstract class BaseHttpSession<T> {

    protected final List<T> requests = new ArrayList<T>();
    protected volatile boolean sending;
    protected volatile boolean delayTrying;
    protected final Handler handler;

    /**
     * Fair, so waiting threads get the lock roughly in the order they arrived. Each lock call must
     * be paired with its unlock, because releasing a lock that is not held throws
     * IllegalMonitorStateException.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock(true);

    protected BaseHttpSession() {
        HandlerThread thread = new HandlerThread("httpSession");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    protected void lockRun() {
        lock.writeLock().lock();
    }

    protected void unlockRun() {
        lock.writeLock().unlock();
    }

    protected void lockList() {
        lock.readLock().lock();
    }

    protected void unlockList() {
        lock.readLock().unlock();
    }
}

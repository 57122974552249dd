/*
 * Counts DFS operations in a shared counter and blocks callers of throttleOnThreshold once the
 * count passes the configured limit, until the next minute boundary. DFS increments the counter on
 * each call, and DFSDeleteTask throttles before each async delete. All state is static and guarded
 * by one ReentrantLock, and the limit is read once when the class loads.
 */
package com.adventnet.wms.servercommon.wfs;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class RateLimiterPerMinute {

    private static final long INTERVAL = 60 * 1000;
    private static long initalWindowWaitTime = 0;
    private static volatile long windowStart = System.currentTimeMillis();
    private static volatile int limit = WFSConfManager.getAsyncDFSThreshold();
    private static AtomicInteger counter = new AtomicInteger(0);
    private static ReentrantLock lock = new ReentrantLock();
    private static Condition rateLimit = lock.newCondition();

    public static void throttleOnThreshold() {
        lock.lock();
        try {
            long now = System.currentTimeMillis();
            // A window older than a minute resets the count, even if the limit was never reached.
            if (now - windowStart >= INTERVAL) {
                // start a new window
                windowStart = now;
                resetAndSignal();
            }
            while (counter.get() > limit) {
                // calculate time to new window
                long nextWindowStart = ((now / INTERVAL) + 1) * INTERVAL;
                long waitTime = nextWindowStart - now + initalWindowWaitTime;
                if (waitTime > 0) {
                    rateLimit.awaitNanos(waitTime * 1000000); // now wait for next window
                }
                // After waking, by timeout or by signal, the count is reset and waiting threads
                // are signalled, so the loop normally ends after one wait.
                now = System.currentTimeMillis();
                // new window
                windowStart = now;
                resetAndSignal();
            }
        } catch (InterruptedException e) {
            // interrupted while waiting
            Thread.currentThread().interrupt();
        } finally {
            lock.unlock();
        }
    }

    public static void incrementCounter() {
        lock.lock();
        try {
            counter.incrementAndGet(); //current invocation is counted
        } finally {
            lock.unlock();
        }
    }

    /**
     * Also called from inside throttleOnThreshold while the lock is held; ReentrantLock lets the
     * same thread take it again.
     */
    public static void resetAndSignal() {
        lock.lock();
        try {
            counter.set(0);
            rateLimit.signalAll();
        } finally {
            lock.unlock();
        }
    }
}

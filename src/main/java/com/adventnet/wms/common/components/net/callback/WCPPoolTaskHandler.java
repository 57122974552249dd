/*
 * Wraps one ThreadPoolExecutor per handler, with daemon threads named after the pool and a suffix.
 * Subclasses submit packet tasks through execute, and setPoolSize resizes the executor at runtime.
 */
package com.adventnet.wms.common.components.net.callback;

import com.adventnet.wms.common.components.net.WCPClientConnPool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base of a pool's handlers that run each packet on a small thread pool of their own: one thread
 * to start, at most queueSize packets waiting.
 */
public abstract class WCPPoolTaskHandler {

    protected final WCPClientConnPool connPool;
    private final ThreadPoolExecutor executor;

    protected WCPPoolTaskHandler(WCPClientConnPool connPool, int queueSize, String threadSuffix) {
        this.connPool = connPool;
        // Math.max keeps the capacity at least 1, since a LinkedBlockingQueue with capacity zero
        // or less throws. The 5-second keep-alive applies only to threads above the core count.
        this.executor = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(Math.max(1, queueSize)), r -> {
            Thread t = new Thread(r, "WCP/" + connPool.getPoolName() + threadSuffix);
            t.setDaemon(true);
            return t;
        });
    }

    protected void execute(Runnable task) {
        executor.execute(task);
    }

    public synchronized void setPoolSize(int corePoolSize, int maximumPoolSize) {
        // The order of the two setters keeps core at or below maximum at every step, which
        // ThreadPoolExecutor enforces. Growing from 1/1 to 4/8: 8 >= 1, so maximum goes to 8
        // first, then core to 4. Shrinking from 4/8 to 1/2: 2 < 4, so core drops to 1 before
        // maximum drops to 2.
        if (maximumPoolSize >= executor.getCorePoolSize()) {
            executor.setMaximumPoolSize(maximumPoolSize);
            executor.setCorePoolSize(corePoolSize);
        } else {
            executor.setCorePoolSize(corePoolSize);
            executor.setMaximumPoolSize(maximumPoolSize);
        }
    }

    public long getQueueSize() {
        // Counts waiting tasks only, not the ones currently running.
        return executor.getQueue().size();
    }
}

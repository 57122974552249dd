/*
 * Thread pool for service callbacks whose threads are daemons named SCNCallback, then "-" and the
 * name when one is given, then a running count, e.g. SCNCallback-chat-1.
 */
package com.adventnet.wms.common.service.callback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The thread pool that runs the callbacks of one listener; start() brings up its core threads.
 */
public class SCNTPExecutor extends ThreadPoolExecutor {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public SCNTPExecutor(String name, int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<? extends Runnable> queue) {
        // ThreadPoolExecutor rejects a maximum below the core size, so Math.max stops a smaller
        // maxPoolSize from making this constructor throw.
        super(corePoolSize, Math.max(corePoolSize, maxPoolSize), keepAliveTime, unit, (BlockingQueue) queue, new NamedThreads(name));
    }

    public void start() {
        prestartAllCoreThreads();
    }

    private static class NamedThreads implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger();
        private final String name;

        NamedThreads(String name) {
            this.name = "SCNCallback" + (name == null || name.isEmpty() ? "" : "-" + name);
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            // As daemon threads, idle pool threads do not keep the JVM running.
            thread.setDaemon(true);
            return thread;
        }
    }
}

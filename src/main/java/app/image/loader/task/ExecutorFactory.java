/*
 * Builds the loader's thread pools: fixed-size pools whose queue depends on the load order, and
 * one cached pool for dispatching. Both kinds name and prioritise their threads through
 * NamedThreadFactory, which numbers each factory and each thread it creates.
 */
package app.image.loader.task;

import app.image.queue.TaskQueue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorFactory {
    /**
     * Core and maximum size are both coreThreadCount with zero keep-alive, so the pool holds that
     * many threads. LIFO uses TaskQueue, and any other order, including null, uses an unbounded
     * LinkedBlockingQueue. The second argument becomes the thread priority, which
     * Thread.setPriority requires to be within 1 to 10.
     */
    public static Executor createPool(int coreThreadCount, int threadPriority, LoadOrder queueType) {
        BlockingQueue<Runnable> taskQueue;
        if (queueType == LoadOrder.LIFO) {
            taskQueue = new TaskQueue<>();
        } else {
            taskQueue = new LinkedBlockingQueue<>();
        }
        return new ThreadPoolExecutor(coreThreadCount, coreThreadCount, 0, TimeUnit.MILLISECONDS, taskQueue, createThreadFactory(threadPriority, "fc-pool-"));
    }

    public static Executor createCachedPool() {
        // Priority 5 is Thread.NORM_PRIORITY; threads are created on demand, and idle ones end
        // after the cached pool's default timeout.
        return Executors.newCachedThreadPool(createThreadFactory(5, "fc-pool-d-"));
    }

    private static ThreadFactory createThreadFactory(int threadPriority, String threadNamePrefix) {
        return new NamedThreadFactory(threadPriority, threadNamePrefix);
    }

    private static class NamedThreadFactory implements ThreadFactory {
        /**
         * Static, so pool numbers are unique across all factories: for example,
         * "fc-pool-1-thread-1" for the first factory made, then "fc-pool-d-2-thread-1" for the
         * next.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final int threadPriority;
        private final ThreadGroup group;
        private final String namePrefix;

        NamedThreadFactory(int priority, String prefix) {
            threadPriority = priority;
            group = Thread.currentThread().getThreadGroup();
            namePrefix = prefix + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // Stack size 0 lets the VM choose its default; threads join the group of whichever
            // thread built the factory.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            // A new thread otherwise takes its daemon status from the thread that creates it.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            t.setPriority(threadPriority);
            return t;
        }
    }
}

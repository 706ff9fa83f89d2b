/*
 * Runs Runnables on a lazily built ThreadPoolExecutor that uses the pool sizes given at
 * construction and is rebuilt whenever the previous one has been shut down or has terminated.
 */
package cn.valririo.www.http;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestExecutor {
    private ThreadPoolExecutor executor;

    private int corePoolSize;
    private int maxPoolSize;

    public RequestExecutor(int corePoolSize, int maxPoolSize) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
    }

    /**
     * Double-checked under a lock on the class object, so all instances serialize creation.
     * Example with core 3 and max 9: tasks 1 to 3 start threads, the next 128 wait in the queue,
     * then up to 6 more threads start, and any further task is rejected with
     * RejectedExecutionException. Threads above the core size end after 3000 ms idle.
     */
    private void ensureExecutor() {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            synchronized (RequestExecutor.class) {
                if (executor == null || executor.isShutdown() || executor.isTerminated()) {

                    TimeUnit keepAliveTimeUnit = TimeUnit.MILLISECONDS;
                    long keepAliveTime = 3000;
                    int queueCps = 128;
                    BlockingQueue<Runnable> queues = new LinkedBlockingDeque<>(queueCps);
                    executor = new ThreadPoolExecutor(corePoolSize,
                            maxPoolSize,
                            keepAliveTime,
                            keepAliveTimeUnit,
                            queues);
                }
            }
        }
    }

    public void execute(Runnable r) {
        ensureExecutor();
        executor.execute(r);
    }


}

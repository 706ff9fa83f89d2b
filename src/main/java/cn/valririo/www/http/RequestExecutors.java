/*
 * Holds one lazily created, process-wide RequestExecutor whose pool sizes come from the processor
 * count.
 */
package cn.valririo.www.http;

public class RequestExecutors {
    private static RequestExecutor instance;

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Core size is clamped to 2..4: 1 CPU gives 2, 4 give 3, 8 give 4. The maximum is 2n+1, for
     * example 9 for 4 CPUs, so the core size never exceeds it.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(cpuCount - 1, 4));
    private static final int maxPoolSize = cpuCount * 2 + 1;

    public static RequestExecutor getExecutor() {
        if (instance == null) {
            synchronized (RequestExecutors.class) {
                if (instance == null) {
                    instance = new RequestExecutor(CORE_POOL_SIZE, maxPoolSize);
                }
            }
        }

        return instance;
    }
}

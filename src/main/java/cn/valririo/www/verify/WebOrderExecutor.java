/*
 * Process-wide queue and lifecycle manager for web orders that the background worker processes.
 * Orders added through addOrders go into one blocking queue, which is handed to a WebOrderWorker
 * thread created by start. Calling start first runs stop, which quits any existing worker and
 * clears the queue, so orders still pending at a restart are dropped.
 */
package cn.valririo.www.verify;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.ProductOrderAndItems;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class WebOrderExecutor {
    /**
     * The same queue instance is shared with every worker this class creates and lives as long as
     * the singleton does.
     */
    private final LinkedBlockingQueue<ProductOrderAndItems> taskQueue = new LinkedBlockingQueue<>();
    private WebOrderWorker worker;

    private WebOrderExecutor() {
    }

    public static WebOrderExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }
    /**
     * Holder idiom: the instance is created when getInstance first runs, and the JVM's class
     * initialization makes that creation happen once even under concurrent calls.
     */
    private static class SingletonHolder {
        private static final WebOrderExecutor INSTANCE = new WebOrderExecutor();
    }

    public void start() {
        LogUtil2.logError("chl", "WebOrderAutoExecutor STart");
        // Stopping first asks any previous worker to quit before a new one takes from the same
        // queue. An order the old worker is already processing still runs to the end of its
        // current step.
        stop();
        worker = new WebOrderWorker(taskQueue);
        worker.start();
    }

    public void stop() {
        LogUtil2.logError("chl", "WebOrderAutoExecutor Stop");
        if (worker != null) {
            worker.quit();
        }
        // Clearing discards queued orders that no worker has taken yet.
        taskQueue.clear();
    }

    public void addOrders(List<ProductOrderAndItems> allTakeOutRecieptNeedProcess) {
        // Empty input is skipped; otherwise every order is appended, so an order added twice is
        // processed twice.
        if (ListUtil.isNotEmpty(allTakeOutRecieptNeedProcess)) {
            taskQueue.addAll(allTakeOutRecieptNeedProcess);
        }
    }
}

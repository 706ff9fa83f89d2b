/*
 * Holds one process-wide queue of orders awaiting verification and the single worker thread that
 * drains it. `start` replaces any running worker with a fresh one reading the same queue, `stop`
 * ends the worker and discards whatever is still queued, and `addOrders` appends a batch for the
 * worker to pick up.
 */
package cn.valririo.www.verify;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.ProductOrderAndItems;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class OrderVerifyDispatcher {


    /**
     * The queue outlives workers: each new worker made by `start` reads from this same instance,
     * so only `stop` empties it.
     */
    private final LinkedBlockingQueue<ProductOrderAndItems> taskQueue = new LinkedBlockingQueue<>();

    private OrderVerifyThread worker;


    private OrderVerifyDispatcher() {
    }

    public static OrderVerifyDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public void start() {
        LogUtil2.logError("chl", "WebOrderVerificationAutoDispatcher STart");
        // Stopping first means a repeated `start` leaves only one worker from this dispatcher
        // taking from the queue, but it also clears any orders added before `start` was called.
        stop();
        worker = new OrderVerifyThread(taskQueue);

        worker.start();
    }


    public void stop() {
        LogUtil2.logError("chl", "WebOrderVerificationAutoDispatcher Stop");
        if (worker != null) {
            worker.quit();
        }

        taskQueue.clear();
    }


    public void addOrders(List<ProductOrderAndItems> collect) {
        if (ListUtil.isNotEmpty(collect)) {

            taskQueue.addAll(collect);

        }
    }


    /**
     * The holder class creates the instance on the first `getInstance` call, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        private static final OrderVerifyDispatcher INSTANCE = new OrderVerifyDispatcher();
    }
}

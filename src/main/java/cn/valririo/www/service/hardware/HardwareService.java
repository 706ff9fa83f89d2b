/*
 * Eager singleton whose restart re-registers the configured printers through
 * PrintService.connectPrinters and then queues the given job with addJob.
 */
package cn.valririo.www.service.hardware;

import cn.valririo.www.hardware.receipt.PrintJob;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.service.clientdisplay.PrintService;

/**
 * 打印硬件的重启：重新连接已配置的打印机，再把给定的任务放入打印队列
 * (传入空任务 NullPrintProtocol 时只唤醒队列)。打印本身由 PrintService 完成。
 */
public class HardwareService {

    private static final HardwareService instance = new HardwareService();

    private HardwareService() {
    }

    public static HardwareService getInstance() {
        return instance;
    }

    public void restart(PrintJob job) {
        LogUtil2.printLong("HardwareService restart");
        PrintService printService = PrintService.getInstance();
        // connectPrinters replaces equal printers and moves their pending jobs before addJob runs,
        // but opening happens on its own thread, so the job can be queued before the printers
        // finish connecting; a null job is ignored by dispatch.
        printService.connectPrinters();
        printService.addJob(job);
    }
}

/*
 * Singleton print queue. Printers sit in a copy-on-write list, dispatch offers each job to every
 * printer's own queue through enqueueIfAllowed, and one background thread drains those queues. The
 * worker peeks a job, opens and prints under the printer's monitor, and only then polls it off, so
 * a job that is printing stays visible to addPrinter when that printer is replaced. Every dispatch
 * calls start, which does nothing while the worker is running, and wakeUp together with a
 * one-second timed wait lets an idle worker resume promptly.
 */
package cn.valririo.www.service.clientdisplay;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.printer.KitchenNetPrinter;
import cn.valririo.www.hardware.printer.NetLabelPrinter;
import cn.valririo.www.hardware.printer.NetworkPrinter;
import cn.valririo.www.hardware.printer.PrinterBase;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.hardware.printer.PrinterDriver.PrintException;
import cn.valririo.www.hardware.printer.SupportPrintType;
import cn.valririo.www.hardware.receipt.PrintJob;
import cn.valririo.www.hardware.receipt.PrinterTestJob;
import cn.valririo.www.hardware.receipt.TestReceipt;
import cn.valririo.www.hardware.receipt.TicketPrintFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.vo.SdkUserLabelPrinter;
import cn.valririo.www.util.KeyboardUtil;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 打印服务：登记所有打印机，把任务按类型和打印机序号分给能打印它的打印机，由一个后台线程依次打印。
 * 任务类型由各打印机的 addStartupTask 登记（SupportPrintType：任务类 + 序号，小票机序号为0，厨打为厨打序号或打印机uid）。
 */
public class PrintService implements Lifecycle, Runnable {
    /**
     * 蓝牙串口服务（SPP）
     */
    public static final UUID DEFAULT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * 蓝牙打印机的设备类型码（PrintByBluetooth 同）
     */
    private static final int[] PRINTER_CLASS_CODES = new int[]{1664, 7936};

    private static PrintService instance;

    /**
     * Copy-on-write, so the worker and the connect thread can iterate while addPrinter and
     * removePrinter change the list; each iteration sees a snapshot.
     */
    private final List<PrinterDriver> printers = new CopyOnWriteArrayList<>();
    private final Object lock = new Object();
    /**
     * run exits once this no longer refers to its own thread, so a stop followed quickly by start
     * retires the old thread even if it never saw running become false.
     */
    private volatile Thread worker;
    private volatile boolean running = false;
    /**
     * A single flag set around one job at a time, so it only reflects the job currently being
     * handled.
     */
    private volatile boolean printing = false;

    private PrintService() {
    }

    public static synchronized PrintService getInstance() {
        if (instance == null) {
            instance = new PrintService();
        }
        return instance;
    }

    /**
     * False for a null device or a missing class; true if the full device class equals one of
     * PRINTER_CLASS_CODES, otherwise true only for the imaging major class.
     */
    public static boolean isPrinterDevice(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        if (bluetoothClass == null) {
            return false;
        }
        int deviceClass = bluetoothClass.getDeviceClass();
        for (int code : PRINTER_CLASS_CODES) {
            if (code == deviceClass) {
                return true;
            }
        }
        return bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING;
    }

    public static boolean isPrinter(BluetoothDevice device) {
        return isPrinterDevice(device);
    }

    /**
     * Returns the live list itself, so callers see later changes and can alter it without going
     * through addPrinter.
     */
    public List<PrinterDriver> getPrinters() {
        return printers;
    }

    /**
     * 登记打印机：同名（equals）的旧打印机被替换，新打印机登记它接收的任务类型
     */
    public void addPrinter(PrinterDriver printer) {
        if (printer == null) {
            return;
        }
        // Iterating the copy-on-write snapshot lets old entries be removed inside the loop without
        // ConcurrentModificationException.
        for (PrinterDriver old : printers) {
            if (old.equals(printer)) {
                printers.remove(old);
                // Both queues are locked so that neither the worker nor dispatch changes them
                // while pending jobs are moved.
                synchronized (old.getJobQueue()) {
                    synchronized (printer.getJobQueue()) {
                        printer.getJobQueue().addAll(old.getJobQueue());
                        // 旧打印机正在打印的任务不再转给新打印机，以免重复打印
                        printer.getJobQueue().remove(old.getCurrentJob());
                    }
                }
                old.close();
            }
        }
        if (printer instanceof PrinterBase) {
            ((PrinterBase) printer).addStartupTask();
        }
        printers.add(printer);
        LogUtil2.printLong("PrintService addPrinter " + printer.getName());
    }

    public void removePrinter(PrinterDriver printer) {
        if (printers.remove(printer)) {
            printer.close();
        }
    }

    /**
     * 按设置登记网口小票机、网口厨打（0 整单厨打，1~3 厨打，自定义打印机按uid）和网口标签机，然后在后台打开所有打印机
     */
    public void connectPrinters() {
        String printerIp = SettingsStore.getPrinterIp();
        // The printer at printerIp is registered as NetworkPrinter(0); an invalid or empty address
        // registers none.
        if (KeyboardUtil.isValidIp(printerIp)) {
            addPrinter(new NetworkPrinter(0));
        }

        // 小票机设置页的网口收银打印机：收小票机默认收的各类单据，销售小票按该页的打印联数打印
        final String receiptIp = SettingsStore.getReceiptIp();
        if (KeyboardUtil.isValidIp(receiptIp)) {
            // Anonymous NetworkPrinter(1) bound to receiptIp: it connects there, registers the
            // default startup tasks and repeats ticket jobs.
            addPrinter(new NetworkPrinter(1) {
                {
                    ipAddress = receiptIp;
                }

                @Override
                public boolean initPrinter() {
                    return connect(receiptIp);
                }

                @Override
                public void addStartupTask() {
                    addDefaultStartupTask();
                }

                @Override
                public boolean print(PrintJob printJob) throws PrintException, IOException, InterruptedException {
                    boolean isOk = true;
                    // Only TicketPrintFormatter jobs repeat; with a setting of 2 the job prints
                    // twice unless the first attempt returns false, which ends the loop, and a
                    // setting of 0 or less prints nothing yet still returns true.
                    int times = printJob instanceof TicketPrintFormatter ? SettingsStore.getReceiptPrintTimes() : 1;
                    for (int i = 0; i < times && isOk; i++) {
                        isOk = super.print(printJob);
                    }
                    return isOk;
                }
            });
        }

        // Array position becomes the KitchenNetPrinter index: slot 0 is the whole-order kitchen IP
        // and slots 1 to 3 are the numbered ones; a slot with an invalid IP is skipped without
        // shifting the others.
        String[] kitchenIps = {SettingsStore.getKitchenAllPrinterIp(), SettingsStore.getKitchenPrinter1Ip(),
                SettingsStore.getKitchenPrinter2Ip(), SettingsStore.getKitchenPrinter3Ip()};
        for (int i = 0; i < kitchenIps.length; i++) {
            if (KeyboardUtil.isValidIp(kitchenIps[i])) {
                addPrinter(new KitchenNetPrinter(i));
            }
        }
        // User-defined kitchen printers are keyed by their sync uid instead of a slot index.
        for (LocalUserPrinter userPrinter : GlobalState.localUserPrinters) {
            if (KeyboardUtil.isValidIp(userPrinter.getIp())) {
                addPrinter(new KitchenNetPrinter(userPrinter.getSyncUserPrinter().getUid()));
            }
        }

        // The configured label printer gets uid 0; user label printers follow with their own uid,
        // address and name.
        String labelPrinterIp = SettingsStore.getLabelPrinterIp();
        if (KeyboardUtil.isValidIp(labelPrinterIp)) {
            addPrinter(new NetLabelPrinter(0L, labelPrinterIp, "网口标签打印机"));
        }
        for (SdkUserLabelPrinter labelPrinter : GlobalState.labelPrinters) {
            if (KeyboardUtil.isValidIp(labelPrinter.getAddress())) {
                addPrinter(new NetLabelPrinter(labelPrinter.getUid(), labelPrinter.getAddress(), labelPrinter.getName()));
            }
        }

        // Printers are opened on a separate thread so the caller is not held while they connect;
        // each one is opened under its own monitor, the same monitor run holds while printing, and
        // one failure is logged without stopping the rest. wakeUp afterwards lets queued jobs go
        // out at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (PrinterDriver printer : printers) {
                    try {
                        synchronized (printer) {
                            printer.open();
                        }
                    } catch (Exception e) {
                        LogUtil2.logException(e);
                    }
                }
                wakeUp();
            }
        }, "connectPrinters").start();
    }

    public void startPrintQueue() {
        start();
    }

    @Override
    public synchronized void start() {
        // Repeated calls while running do nothing, which lets dispatch call start for every job.
        if (running) {
            return;
        }
        running = true;
        worker = new Thread(this, "PrintService");
        worker.start();
    }

    @Override
    public synchronized void stop() {
        // stop only clears the flags and wakes the thread; the worker still finishes its current
        // pass over the printers, and jobs left in the queues stay there.
        running = false;
        wakeUp();
        worker = null;
    }

    /**
     * A notify that arrives while the worker is not waiting is lost; the one-second timeout in run
     * limits the delay.
     */
    private void wakeUp() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * 任务发给所有接收它的打印机（序号0）
     */
    public void addJob(PrintJob job) {
        // Index 0 reaches printers that registered the job's class with index 0.
        dispatch(job, 0L);
    }

    /**
     * addPrintJob, print, submit, enqueue and printReceipt all forward to addJob unchanged.
     */
    public void addPrintJob(PrintJob job) {
        addJob(job);
    }

    public void print(PrintJob job) {
        addJob(job);
    }

    public void submit(PrintJob job) {
        addJob(job);
    }

    public void enqueue(PrintJob job) {
        addJob(job);
    }

    public void printReceipt(PrintJob job) {
        addJob(job);
    }

    /**
     * 任务发给登记了（任务类, index）的打印机，每台打印机拿到一份按自己行宽设置的拷贝
     */
    public void dispatch(PrintJob job, long index) {
        // A null job returns before start and wakeUp, so it neither queues anything nor wakes the
        // worker.
        if (job == null) {
            return;
        }
        for (PrinterDriver printer : printers) {
            // The loop walks a snapshot, so a printer registered while dispatch runs does not
            // receive this job.
            synchronized (printer.getJobQueue()) {
                printer.enqueueIfAllowed(job, index);
            }
        }
        // start does nothing when the worker is already running; wakeUp then cuts short its idle
        // wait.
        start();
        wakeUp();
    }

    /**
     * This overload and the ones after it forward to dispatch with the caller's index or printer
     * uid.
     */
    public void print(PrintJob job, long index) {
        dispatch(job, index);
    }

    public void addJobAt(PrintJob job, long index) {
        dispatch(job, index);
    }

    public void addIndexedJob(PrintJob job, long index) {
        dispatch(job, index);
    }

    public void addKitchenJob(PrintJob job, long index) {
        dispatch(job, index);
    }

    public void dispatchKitchenOrder(PrintJob kitchenOrder, long printerUid) {
        dispatch(kitchenOrder, printerUid);
    }

    /**
     * 是否有打印机接收这种任务
     */
    public boolean supports(SupportPrintType type) {
        // Linear scan that returns true at the first printer whose job types contain an equal
        // SupportPrintType, so the result depends on SupportPrintType.equals.
        for (PrinterDriver printer : printers) {
            if (printer.getJobTypes().contains(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * isSupported, canPrint and both hasPrinter forms reduce to supports; the class-and-index
     * forms, including hasDevice and isAvailable, build a SupportPrintType first.
     */
    public boolean isSupported(SupportPrintType type) {
        return supports(type);
    }

    public boolean canPrint(SupportPrintType type) {
        return supports(type);
    }

    public boolean hasPrinter(SupportPrintType type) {
        return supports(type);
    }

    public boolean hasPrinter(Class<? extends PrintJob> clazz, long index) {
        return supports(new SupportPrintType(clazz, index));
    }

    public boolean hasDevice(Class<? extends PrintJob> clazz, long index) {
        return hasPrinter(clazz, index);
    }

    public boolean isAvailable(Class<? extends PrintJob> clazz, long index) {
        return hasPrinter(clazz, index);
    }

    /**
     * false can also mean jobs are still queued, because the flag drops back after each single
     * job.
     */
    public boolean isPrinting() {
        return printing;
    }

    /**
     * 测试网口打印机，打印一张测试单：printTemplate 1 为标签机（TSPL），其余为小票/厨打机（ESC/POS）
     */
    public void testConnection(final String ip, final int printTemplate) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The test printer is built here and never registered, so it bypasses the queue
                // and never receives other jobs.
                PrinterBase printer;
                PrintJob job;
                if (printTemplate == 1) {
                    printer = new NetLabelPrinter(0L, ip, ip);
                    job = new PrinterTestJob();
                } else {
                    // Anonymous subclass so the ESC/POS test connects to the given ip rather than
                    // to a configured address.
                    printer = new NetworkPrinter(0) {
                        @Override
                        public boolean initPrinter() {
                            return connect(ip);
                        }
                    };
                    job = new TestReceipt();
                }
                try {
                    // The job takes the printer's line width so it lays out for that device;
                    // nothing prints if open returns false.
                    if (printer.open()) {
                        job.setMaxLineLen(printer.getLineWidth());
                        printer.print(job);
                    }
                } catch (Exception e) {
                    LogUtil2.logException(e);
                    printer.postDeviceEvent(4);
                } finally {
                    // closeStreams runs after a success, an exception or a failed open alike,
                    // releasing the test connection.
                    printer.closeStreams();
                }
            }
        }, "testConnection").start();
    }

    /**
     * 打印线程：轮流取各打印机队列里的任务，打开打印机后打印；打不开的打印机丢弃该任务。没有任务时等待
     */
    @Override
    public void run() {
        Thread self = Thread.currentThread();
        // The loop ends once stop clears running or start replaces worker with a newer thread.
        while (running && worker == self) {
            boolean worked = false;
            for (PrinterDriver printer : printers) {
                PrintJob job;
                synchronized (printer.getJobQueue()) {
                    // peek, not poll: the job stays at the head while it prints, so addPrinter
                    // copies it and then drops it as the current job when it transfers a queue.
                    job = printer.getJobQueue().peek();
                }
                if (job == null) {
                    continue;
                }
                worked = true;
                printing = true;
                try {
                    synchronized (printer) {
                        if (!printer.open()) {
                            LogUtil2.printLong("PrintService: " + printer.getName() + " is not ready, job dropped");
                            // continue inside the try still runs finally, which polls the job off,
                            // so a printer that cannot open loses the job instead of retrying it;
                            // each job is attempted at most once.
                            continue;
                        }
                        printer.setCurrentJob(job);
                        printer.print(job);
                    }
                } catch (Exception e) {
                    LogUtil2.logException(e);
                    printer.postDeviceEvent(4);
                } finally {
                    synchronized (printer.getJobQueue()) {
                        printer.getJobQueue().poll();
                    }
                    printer.setCurrentJob(null);
                    printing = false;
                }
            }
            // Only a pass that found no job on any printer waits, for up to one second or until
            // wakeUp.
            if (!worked) {
                synchronized (lock) {
                    try {
                        lock.wait(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }
}

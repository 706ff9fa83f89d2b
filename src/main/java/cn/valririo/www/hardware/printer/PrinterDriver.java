/*
 * Base class for receipt printer drivers. Subclasses supply the transport (open, close, streams,
 * connection checks) and print; this class holds the shared command bytes, a job queue for each
 * printer, and event posting. Jobs arrive through enqueueIfAllowed, which queues a copy only when
 * the job's class and support value match a registered SupportPrintType, or through enqueue, which
 * adds a job without any checks. Device status and job progress are posted on the bus by
 * postDeviceEvent and postPrintEvent, and each one suppresses an exact repeat of the last event it
 * posted.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hardware.receipt.PrintJob;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.util.KeyboardUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public abstract class PrinterDriver {
    public static final byte[] statusCmd = new byte[]{27, 118};
    public static final byte[] statusRequest1 = new byte[]{16, 4, 1};
    public static final byte[] statusRequest2 = new byte[]{16, 4, 2};
    public static final byte[] statusRequest3 = new byte[]{16, 4, 3};
    public static final byte[] statusRequest4 = new byte[]{16, 4, 4};
    public static int bufferSize;
    public static int chunkSize;
    public static byte[] cashDrawerCmd;
    static {
        bufferSize = 8192;
        chunkSize = 0;
        // Computed once, when the class loads, so a later change to paperWidth is not picked up. A
        // 58mm width gives 8192/32 = 256; any other width gives 8192/42 = 195, since integer
        // division drops the remainder of 2.
        if (AppSettings.paperWidth.equals("58mm")) {
            chunkSize = bufferSize / 32;
        } else {
            chunkSize = bufferSize / 42;
        }
        cashDrawerCmd = new byte[]{27, 112, 0, 127, -1};
    }

    /**
     * The job a subclass is working on. traceCurrentJob reports progress for this job.
     */
    protected PrintJob currentJob;
    /**
     * Sent as the index of every DeviceEvent and returned by getIndex.
     */
    protected long index;
    protected int statusTimeout;
    protected int writeTimeout;
    protected int retryDelay;
    public byte[] bigFontCmd;
    public String bigFontStr;
    public byte[] mediumFontCmd;
    public String mediumFontStr;
    public byte[] normalFontCmd;
    public String normalFontStr;
    public byte[] initCmd;
    public byte[] lineSpacingCmd;
    public byte[] newlineBytes;
    public String newlineStr;
    public byte[] cutCmd;
    public byte[] partialCutCmd;
    public String cutCmdStr;
    public byte[] beepCmd;
    public String beepCmdStr;
    protected int lineWidth;
    /**
     * Starts at -1 and is only read through getLastStatus.
     */
    protected int lastStatus;
    protected long currentIndex;
    /**
     * An ArrayDeque, which is not synchronized, so callers that add jobs and callers that drain
     * them must coordinate.
     */
    protected Queue<PrintJob> jobQueue;
    protected List<SupportPrintType> jobTypes;
    /**
     * lastType and lastShowName record the last DeviceEvent posted, so postDeviceEvent can skip
     * repeats.
     */
    protected int lastType;
    protected String lastShowName;
    protected String charset;
    /**
     * The last PrintEvent posted, used by postPrintEvent to drop exact repeats.
     */
    private PrintEvent lastEvent;

    {
        // An instance initializer, so each driver gets its own command arrays and a subclass can
        // replace them. The String forms are built from the bytes with the platform default
        // charset.
        statusTimeout = 1111;
        writeTimeout = 2222;
        retryDelay = 300;
        bigFontCmd = new byte[]{28, 33, 12, 27, 33, 48};
        bigFontStr = new String(bigFontCmd);
        mediumFontCmd = new byte[]{28, 33, 8, 27, 33, 16};
        mediumFontStr = new String(mediumFontCmd);
        normalFontCmd = new byte[]{28, 33, 0, 27, 33, 0};
        normalFontStr = new String(normalFontCmd);
        initCmd = new byte[]{27, 64};
        lineSpacingCmd = new byte[]{27, 50};
        newlineBytes = new byte[]{13, 10};
        newlineStr = new String(newlineBytes);
        cutCmd = new byte[]{29, 86, 0};
        partialCutCmd = new byte[]{29, 86, 49, 0};
        cutCmdStr = new String(cutCmd);
        beepCmd = new byte[]{27, 66, 4, 1};
        beepCmdStr = new String(beepCmd);
        // Default line width. Each job queued through enqueueIfAllowed gets this as its maximum
        // line length.
        lineWidth = 42;
        lastStatus = -1;
        currentIndex = 0L;
        jobQueue = new ArrayDeque<>(8);
        jobTypes = new ArrayList<>();
        lastType = -1;
        lastShowName = "";
        charset = "GB18030";
    }

    public long getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(long currentIndex) {
        this.currentIndex = currentIndex;
    }

    public Queue<PrintJob> getJobQueue() {
        return jobQueue;
    }

    public abstract boolean print(PrintJob printJob) throws PrintException, IOException, InterruptedException;

    public abstract String getName();

    protected abstract boolean isConnected();

    protected abstract boolean isOpen();

    public abstract boolean open();

    public abstract void close();

    protected abstract InputStream getInputStream();

    protected abstract OutputStream getOutputStream();

    protected int getStatus() {
        return 0;
    }

    protected boolean isReadyForJob() {
        return true;
    }

    public PrintJob getCurrentJob() {
        return currentJob;
    }

    public void setCurrentJob(PrintJob currentJob) {
        this.currentJob = currentJob;
    }

    public String getShowName() {
        return getName();
    }

    /**
     * The job's class and supportValue are matched against jobTypes with List.contains, so the
     * match relies on SupportPrintType.equals.
     */
    public void enqueueIfAllowed(PrintJob job, long supportValue) {
        SupportPrintType pt = new SupportPrintType(job.getClass(), supportValue);
        if (jobTypes.contains(pt)) {
            LogUtil2.printLong("jobComing add: printer = " + getClass() + ", job = " + job);
            // Each printer queues its own clone with its own line width, so one job offered to
            // several printers is sized for each. A null clone is skipped.
            PrintJob clonedJob = (PrintJob) job.clone();
            if (clonedJob != null) {
                clonedJob.setMaxLineLen(lineWidth);
                jobQueue.offer(clonedJob);
            }
        }
    }

    /**
     * Adds the job as it is: there is no type check and the line width is not set.
     */
    public void enqueue(PrintJob job) {
        jobQueue.offer(job);
    }

    public List<SupportPrintType> getJobTypes() {
        return jobTypes;
    }

    /**
     * A type that is already registered, by equals, is not added again.
     */
    public void addJobType(SupportPrintType pt) {
        if (!jobTypes.contains(pt)) {
            jobTypes.add(pt);
        }
    }

    public void clearJobTypes() {
        jobTypes.clear();
    }

    public void postDeviceEvent(int eventStatus) {
        // Posts only when the status or show name differs from the last event. lastType starts at
        // -1 and lastShowName at "", so the first call posts for any status other than -1; a call
        // with status -1 posts only if the show name is non-empty.
        if (lastType != eventStatus || !lastShowName.equals(getShowName())) {
            String model = KeyboardUtil.getDeviceModel();
            LogUtil2.logError("dev", ">>>>>>>>>>>>>>model ==== " + model);
            // Returns before lastType is updated, so on these models the check runs again on every
            // call and nothing is ever posted.
            if (AppSettings.company.equals("sunmi") && ("rk3368".equalsIgnoreCase(model) || "rk3288".equalsIgnoreCase(model))) {
                // 这些机型不上报设备事件
                return;
            }

            lastType = eventStatus;
            DeviceEvent deviceEvent = new DeviceEvent();
            deviceEvent.setDevice(0);
            deviceEvent.setDeviceName(getName());
            deviceEvent.setType(eventStatus);
            deviceEvent.setIndex(index);
            lastShowName = getShowName();
            deviceEvent.setShowName(lastShowName);
            // GlobalState is updated before the bus post, so subscribers that read GlobalState
            // already see this event.
            GlobalState.updateDeviceEvent(deviceEvent);
            BusProvider.getInstance().post(deviceEvent);
        }

    }

    /**
     * Drivers are equal when their getName values match, so two instances for the same printer
     * count as one in List.contains or remove.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof PrinterDriver) {
            PrinterDriver another = (PrinterDriver) o;
            return getName().equals(another.getName());
        } else {
            return false;
        }
    }

    public int getLastStatus() {
        return lastStatus;
    }

    public long getIndex() {
        return index;
    }

    public void onIdle() {
    }

    public boolean isBusy() {
        return false;
    }

    /**
     * Always returns true after posting status 3 for currentJob.
     */
    protected boolean traceCurrentJob() {
        postPrintEvent(currentJob, 3);
        return true;
    }

    /**
     * Only jobs marked for tracing produce events.
     */
    public void postPrintEvent(PrintJob job, int status) {
        if (job.isHaveToTrace()) {
            // Drops an exact repeat. For example, status 3 posted twice for the same uid is sent
            // once, while status 2 followed by 3 sends both, and an event for another job in
            // between resets the check.
            if (lastEvent != null && lastEvent.getUid() == job.getUid() && lastEvent.getStatus() == status) {
                return;
            }

            PrintEvent event = new PrintEvent();
            event.setUid(job.getUid());
            event.setClazz(job.getClass());
            event.setQty(BigDecimal.valueOf(job.getCnt()));
            event.setStatus(status);
            lastEvent = event;
            BusProvider.getInstance().post(event);
        }
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    protected void onInit() {
    }

    public void shutdown() {
    }

    /**
     * 释放打印机，默认即关闭
     */
    public void closePrinter() {
        // By default, releasing the printer just closes it; subclasses can override this.
        close();
    }

    public static class PrintException extends Exception {
        private static final long serialVersionUID = 702519727800277016L;

        public PrintException(String detailMessage) {
            super(detailMessage);
        }

        /**
         * Equality by exact class and message. Subclasses and other types fall back to
         * super.equals.
         */
        @Override
        public boolean equals(Object o) {
            if (o != null && o.getClass() == PrintException.class) {
                String message = this.getMessage();
                String oMessage = ((PrintException) o).getMessage();
                return message.equals(oMessage);
            } else {
                return super.equals(o);
            }
        }
    }

}

/*
 * Drives ESC/POS receipt printers through a stream that each subclass supplies. open runs the
 * onPrepare hook, initializes once through initPrinter and checks the connection. print asks the
 * job for its lines, writes the init command, then each line with embedded barcodes expanded by
 * writeLine, then feed-and-cut via sendBuffer and a flush, and may then open the cash drawer.
 * Shared state is the baseInitialized flag, the last job that opened the drawer, and the error
 * sendBuffer leaves for print to rethrow.
 */
package cn.valririo.www.hardware.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import cn.valririo.www.hardware.receipt.GiftPackagePrint;
import cn.valririo.www.hardware.receipt.PrintJob;
import cn.valririo.www.hardware.receipt.SaleReceiptPrinter;
import cn.valririo.www.hardware.receipt.TestReceipt;
import cn.valririo.www.hardware.receipt.TicketPrintFormatter;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicketPayment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * ESC/POS 小票打印机的基类（内置、USB、USB转串口、蓝牙、网口打印机）。
 * print() 把任务排好的字符串按 charset 编码写到输出流：先初始化指令，再逐行，最后走纸切纸（sendBuffer）和 flush；
 * 代替开钱箱空任务的现金小票随后开钱箱（opensCashDrawer）。
 * 子类只需给出输出流：要么直接覆盖 getOutputStream，要么实现 openOutputStream/initPrinter。
 */
public abstract class PrinterBase extends PrinterDriver {
    /**
     * 小票打印机默认接收的任务（在 cn.valririo.www.hardware.receipt 包内），厨单和标签不在其中；NullPrintProtocol 是开钱箱
     */
    private static final String[] DEFAULT_JOB_CLASSES = {
            "AppointmentReceiptJob", "CardRechargePrint", "CashIncomeExpensePrint", "CashierSummaryPrinter",
            "CouponPrint", "DepositReceipt", "DiscardReceipt", "NullPrintProtocol", "GiftPackagePrint", "HandoverReceipt",
            "IcbcTicketPrinter", "InventoryCheckPrinter", "MarkNoPrint", "PassProductProtocol", "PetProtocol",
            "PreTicketPrinter", "PrepaidCardReceipt", "PrinterJobStrings",
            "ProductRequestReceipt", "ProductionOrderPrinter", "PromotionCouponReceipt", "QueueTicketReceipt",
            "ReceiptJob", "ReceiptPrintJob", "RechargeReceipt", "SaleProductTablePrinter", "SaleReceiptPrinter",
            "ServiceProjectReceipt", "SingleLineJob", "StockFlowPrintJob", "StockFlowReceipt", "TableReceiptJob",
            "TestReceipt", "TicketPrintFormatter", "TicketReceiptBuilder", "UpgradeReceipt", "UsePassProductPrint"};

    /**
     * Markers that writeLine looks for inside a line to switch from text to a barcode.
     */
    private static final String BARCODE_START = "####ABCD";
    private static final String BARCODE_END = "DCBA####";

    /**
     * 0 未知，1 USB，2 网口，3 蓝牙
     */
    protected int connectionType = 0;
    /**
     * 厨单末尾追加的空行数
     */
    protected int blankLineCount = 0;
    /**
     * 切纸前走纸行数
     */
    protected int cutFeedLines = 4;
    /**
     * Set only from initPrinter's result in open and connect, and cleared by resetConnection;
     * subclasses that override isInitialized keep their own flag instead.
     */
    private boolean baseInitialized = false;
    /**
     * 最近一张打完开了钱箱的小票：同一任务打多联时钱箱只开一次
     */
    private PrintJob cashDrawerJob;
    /**
     * 最近一次 sendBuffer 写走纸切纸指令时的错误，没有则为 null
     */
    private IOException sendBufferError;

    public PrinterBase() {
    }

    public int getBlankLineCount() {
        return blankLineCount;
    }

    public int getCutFeedLines() {
        return cutFeedLines;
    }

    /**
     * 初始化设备，成功返回true。默认没有要初始化的东西。
     */
    public boolean initPrinter() {
        return true;
    }

    public boolean isInitialized() {
        return baseInitialized;
    }

    /**
     * 打开打印机：未初始化时先初始化，再准备连接
     */
    @Override
    public boolean open() {
        // The device event posted below reflects the connection check, not initPrinter's result.
        onPrepare();
        if (!isInitialized()) {
            baseInitialized = initPrinter();
        }
        boolean ready = prepareConnection();
        postDeviceEvent(ready ? 1 : 4);
        return ready;
    }

    public boolean connect() {
        // Because || short-circuits, the assignment runs only when the printer is not yet
        // initialized; storing the result makes later calls return at once.
        return isInitialized() || (baseInitialized = initPrinter());
    }

    protected boolean prepareConnection() {
        return isConnected();
    }

    @Override
    protected boolean isOpen() {
        return isConnected();
    }

    protected boolean isReady() {
        return isConnected();
    }

    @Override
    protected boolean isReadyForJob() {
        return isReady();
    }

    @Override
    public void close() {
        closeStreams();
        onRelease();
    }

    public void disconnect() {
        close();
    }

    public void reconnect() {
        resetConnection();
    }

    protected void resetConnection() {
        close();
        // Clearing the flag before open forces initPrinter to run again on the freshly closed
        // device.
        baseInitialized = false;
        open();
    }

    protected void onPrepare() {
    }

    protected void onRelease() {
    }

    public void closeStreams() {
    }

    protected OutputStream openOutputStream() {
        return null;
    }

    protected InputStream openInputStream() {
        return null;
    }

    @Override
    protected OutputStream getOutputStream() {
        return openOutputStream();
    }

    @Override
    protected InputStream getInputStream() {
        return openInputStream();
    }

    /**
     * 注册本打印机接收的任务类型
     */
    public void addStartupTask() {
        addDefaultStartupTask();
    }

    protected void addDefaultStartupTask() {
        // Default types are registered under index 0; names that fail to load are logged and
        // skipped so the rest still register.
        for (String name : DEFAULT_JOB_CLASSES) {
            try {
                Class<?> clazz = Class.forName("cn.valririo.www.hardware.receipt." + name);
                addJobType(new SupportPrintType(clazz.asSubclass(PrintJob.class), 0L));
            } catch (ClassNotFoundException e) {
                LogUtil2.printLong("addDefaultStartupTask: no " + name);
            }
        }
    }

    /**
     * 打印一张测试单（后台线程）
     */
    public void testPrint() {
        // Runs off the calling thread, so the caller gets no result. Any exception, including one
        // from open, is only logged and posted as device event 4. The test job's line width is set
        // to this printer's lineWidth before printing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (open()) {
                        PrintJob job = createTestJob();
                        job.setMaxLineLen(lineWidth);
                        print(job);
                    }
                } catch (Exception e) {
                    LogUtil2.logException(e);
                    postDeviceEvent(4);
                }
            }
        }, "testPrint").start();
    }

    protected PrintJob createTestJob() {
        return new TestReceipt();
    }

    public void reset() {
        resetPrinter();
    }

    /**
     * 发 ESC @ 把打印机恢复到默认状态
     */
    protected void resetPrinter() {
        // Does nothing when no stream is available, and write errors are only logged.
        OutputStream os = getOutputStream();
        if (os == null) {
            return;
        }
        try {
            os.write(initCmd);
        } catch (IOException e) {
            LogUtil2.logException(e);
        }
    }

    /**
     * 走纸后切纸
     */
    protected void sendBuffer() {
        // Writes cutFeedLines newlines before the cut, four with the default. Errors are logged
        // and stored in sendBufferError instead of being thrown, and print rethrows them.
        OutputStream os = getOutputStream();
        if (os == null) {
            return;
        }
        try {
            for (int i = 0; i < cutFeedLines; i++) {
                os.write(newlineBytes);
            }
            os.write(cutCmd);
        } catch (IOException e) {
            LogUtil2.logException(e);
            sendBufferError = e;
        }
    }

    protected void flush() throws IOException {
        OutputStream os = getOutputStream();
        if (os != null) {
            os.flush();
        }
    }

    /**
     * 打开钱箱（打印机脉冲）
     */
    public void openCashDrawer() throws IOException {
        // Unlike resetPrinter, a missing stream is an error here.
        OutputStream os = getOutputStream();
        if (os == null) {
            throw new IOException("无法连接打印机");
        }
        os.write(cashDrawerCmd);
        flush();
    }

    @Override
    public boolean print(PrintJob printJob) throws PrintException, IOException, InterruptedException {
        currentJob = printJob;
        List<String> lines = printJob.toPrintStrings(this);
        // A null list and an empty list differ: null is the drawer-only job, while an empty list
        // prints nothing and needs no connection.
        if (lines == null) {
            // 没有打印内容的任务（NullPrintProtocol）只开钱箱
            openCashDrawer();
            return true;
        }
        if (lines.isEmpty()) {
            return true;
        }

        OutputStream os = getOutputStream();
        // Fails before any byte is written when no stream exists, posting device event 4.
        if (os == null) {
            postDeviceEvent(4);
            throw new IOException("无法连接打印机");
        }

        postPrintEvent(printJob, 2);
        os.write(initCmd);
        for (String line : lines) {
            if (line == null) {
                continue;
            }
            writeLine(os, line);
        }
        // Cleared first so that an error left from an earlier job is never rethrown here.
        sendBufferError = null;
        sendBuffer();
        if (sendBufferError != null) {
            throw sendBufferError;
        }
        flush();
        // Comparing with cashDrawerJob means printing the same job object again, as for extra
        // copies, does not open the drawer a second time; any other qualifying job does.
        if (printJob != cashDrawerJob && opensCashDrawer(printJob)) {
            cashDrawerJob = printJob;
            openCashDrawer();
        }
        postDeviceEvent(1);
        postPrintEvent(printJob, 3);
        return true;
    }

    /**
     * 代替开钱箱空任务（NullPrintProtocol）打出的小票打完开钱箱：有现金（支付方式编码1）付款的销售小票（TicketPrintFormatter
     * 类型0，不含重印等类型）和 SaleReceiptPrinter，现金购买的礼包小票。充值、升级、购卡、次卡小票只带支付方式名称，不开。
     */
    private static boolean opensCashDrawer(PrintJob printJob) {
        // A ticket qualifies when at least one payment has method code 1;
        // Integer.valueOf(1).equals makes a null code simply not match. Gift packages are decided
        // by their pay method alone, and every other job type returns false.
        Ticket ticket = null;
        if (printJob instanceof TicketPrintFormatter && ((TicketPrintFormatter) printJob).getType() == 0) {
            ticket = ((TicketPrintFormatter) printJob).getTicket();
        } else if (printJob instanceof SaleReceiptPrinter) {
            ticket = ((SaleReceiptPrinter) printJob).getTicket();
        } else if (printJob instanceof GiftPackagePrint) {
            return ((GiftPackagePrint) printJob).getPayMethod().getCode() == 1;
        }
        if (ticket != null) {
            for (SdkTicketPayment payment : ticket.getSdkTicketpayments()) {
                if (Integer.valueOf(1).equals(payment.getPayMethodCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 写一行；行内 "####ABCD条码DCBA####" 换成 CODE128 条码指令（GS k），条码下方印字符
     */
    protected void writeLine(OutputStream os, String line) throws IOException {
        int start = line.indexOf(BARCODE_START);
        // The end marker is searched only after the start marker, so an end marker appearing
        // earlier is ignored, and a start marker with no following end marker writes the whole
        // line as text.
        int end = start < 0 ? -1 : line.indexOf(BARCODE_END, start + BARCODE_START.length());
        if (end < 0) {
            os.write(line.getBytes(charset));
            return;
        }
        os.write(line.substring(0, start).getBytes(charset));
        byte[] code = line.substring(start + BARCODE_START.length(), end).getBytes(charset);
        // The count byte is the code's encoded length plus 2, covering the two bytes written just
        // before the code; "123" in a single-byte charset gives 5.
        os.write(new byte[]{29, 104, 80, 29, 119, 2, 29, 72, 2, 29, 107, 73, (byte) (code.length + 2), 123, 66});
        os.write(code);
        // Recursing on the remainder lets one line hold several barcodes. For example,
        // "A####ABCD123DCBA####B" writes "A", the barcode command, "123", and then "B".
        writeLine(os, line.substring(end + BARCODE_END.length()));
    }

    /**
     * 以 GS v 0 光栅位图打印图片，返回0表示已写出
     *
     * @param printerAlignType 0 左，1 居中，2 右
     */
    public int printBitmap(OutputStream os, Bitmap bitmap, int printerAlignType) {
        // Returns 1 on null input or on a write failure.
        if (os == null || bitmap == null) {
            return 1;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each row is padded to whole bytes: 10 pixels need (10 + 7) / 8 = 2 bytes, and 384 pixels
        // need 48.
        int bytesPerRow = (width + 7) / 8;
        byte[] data = new byte[8 + bytesPerRow * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0;
        // Row width in bytes and height in dots go out low byte first; a height of 300 becomes 44
        // and then 1.
        data[4] = (byte) (bytesPerRow & 0xff);
        data[5] = (byte) ((bytesPerRow >> 8) & 0xff);
        data[6] = (byte) (height & 0xff);
        data[7] = (byte) ((height >> 8) & 0xff);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                // Integer weighted gray from 0 to 255. Pure red gives 76 and pure green gives 150,
                // so red prints as a dot and green does not.
                int gray = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                // A dot is set only for mostly opaque, dark pixels. Bits fill from the high bit,
                // so x = 9 sets 0x40 in byte 1 of its row.
                if (Color.alpha(pixel) > 127 && gray < 128) {
                    data[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        try {
            // Alignment is set before the image and returned to 0, left, afterwards, so text that
            // follows starts left-aligned.
            os.write(new byte[]{27, 97, (byte) printerAlignType});
            os.write(data);
            os.write(new byte[]{27, 97, 0});
            return 0;
        } catch (IOException e) {
            LogUtil2.logException(e);
            return 1;
        }
    }
}

/*
 * Drives the terminal's built-in printer by turning the byte writes of the shared printer base
 * into steps on a PrinterJob. open() must run first: it resets state, creates the job and output
 * stream, and marks the printer connected only when the job reports status 0. Command arrays
 * written to the stream are recognised and mapped to drawer, init, cut or feed steps. Other bytes
 * are decoded as text and split by font markers in printText. flush() submits all queued steps at
 * once, and closePrinter drops the singleton so the next getInstance builds a fresh object.
 */
package hardware.printer;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.valririo.www.hardware.printer.PaperWidth;
import cn.valririo.www.hardware.printer.PrinterBase;
import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.log.LogUtil2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 联迪内置打印机
 */
public class InnerPrinter extends PrinterBase {
    /**
     * Single shared instance; closePrinter clears it, after which getInstance creates a new one.
     */
    private static InnerPrinter instance;
    /**
     * Queue of print steps, null until open() runs, so getStatus, printBitmap, flush and text
     * writes all need open() to have been called first.
     */
    private PrinterJob job;

    private PrinterOutputStream outputStream;

    /**
     * Set only by open(); isReady and isConnected both report it.
     */
    private boolean connected = false;

    private InnerPrinter() {
        // Line width is taken from the configured paper width when the singleton is created.
        lineWidth = PaperWidth.getPaperWidth();
    }

    public final static InnerPrinter getInstance() {
        if (instance == null) {
            instance = new InnerPrinter();
        }
        return instance;
    }

    @Override
    public boolean open() {
        // Reset runs before a new job replaces the old one, so any steps queued in the previous
        // job but not flushed are discarded.
        reset();
        job = new PrinterJob();
        outputStream = new PrinterOutputStream();
        if (job == null) {
            connected = false;
            return connected;
        }
        // Status 0 means ready; PrinterJob.queryStatus also folds the busy code into 0 and turns
        // every other result into 3.
        connected = getStatus() == 0;
        return connected;
    }

    @Override
    protected int getStatus() {
        int status = job.queryStatus();
        LogUtil2.logError("chl","status === > "+status);
        return status;
    }

    @Override
    protected boolean isReady() {
        return connected;
    }

    @Override
    protected boolean isConnected() {
        return connected;
    }

    @Override
    public void closePrinter() {
        LogUtil2.printLong("InnerPrinter closePrinter");
        instance = null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Equality is by class alone, so any two InnerPrinter objects compare equal, including a
        // recreated singleton and one held from before.
        return o.getClass() == InnerPrinter.class;
    }

    @Override
    protected InputStream getInputStream() {
        // No input stream is offered, so nothing is read back from this printer through a stream.
        return null;
    }

    @Override
    protected OutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public int printBitmap(OutputStream os, Bitmap bitmap, int printerAlignType) {
        // The output stream and alignment arguments are ignored; the image is queued on the job,
        // which centres it, and the result is 0 once it is queued.
        return job.addImage(bitmap);
    }


    @Override
    public void reset() {
        resetPrinter();
    }



    @Override
    protected void flush() {
        // Sends every step queued since the last flush as one print progress.
        job.print();
    }

    /**
     * 写入指令
     *
     */
    class PrinterOutputStream extends OutputStream {

        /**
         * Single-byte writes are dropped; only whole-array writes reach the job.
         */
        @Override
        public void write(int oneByte) {
        }

        @Override
        public void write(byte[] buffer) throws UnsupportedEncodingException {
            // An empty array produces nothing.
            if (buffer.length < 1) {
                return;
            }

            // 钱箱
            if (buffer == PrinterDriver.cashDrawerCmd) {
                LogUtil2.logError("chl","钱箱指令");
                // The drawer opens at once rather than as a queued step, so it fires before any
                // text queued earlier has printed.
                job.openDrawer();
                return;
            }

            // 初始化
            if (buffer == initCmd) {
                job.ajustTextLine();
                return;
            }

            // 行间距指令
            if (buffer == lineSpacingCmd) {
                // Line spacing is not applied on this printer; the command is swallowed.
                return;
            }

            // 切割
            if (buffer == cutCmd) {
                job.addCut();
                return;
            }

            // 换行
            if (buffer == newlineBytes) {
                job.feedLine(1);
                return;
            }

            // 响声
            if (buffer == beepCmd) {
                // The beep command is swallowed as well.
                return;
            }

            // Any other array is decoded with the base class charset and handled as text.
            String printString = new String(buffer, charset);

            LogUtil2.logError("chl","printString >>> " + printString);
            // A beep command embedded in text is stripped so that its bytes are not printed as
            // characters.
            if (printString.contains(beepCmdStr)) {
                printString = printString.replace(beepCmdStr, "");
            }

            printText(printString);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            // Delegates to the inherited OutputStream method, which passes each byte to
            // write(int).
            super.write(buffer, offset, count);
        }

    }

    /**
     * 打印字符串
     *
     * @param printString
     */
    private void printText(String printString) {
        LogUtil2.logError("chl","printText>>>>>");
        // Null or empty text adds nothing.
        if (TextUtils.isEmpty(printString)) {
            return;
        }
        // Handles the string one styled block at a time: text before the first big or medium
        // marker prints in normal format, text from that marker to the next normal marker prints
        // big or wide, and the remainder recurses. With B and N as the big and normal markers,
        // "ab"+B+"cd"+N+"ef" queues "ab" normal and "cd" big, then the recursion queues "ef"
        // normal.
        if (printString.contains(bigFontStr) || printString.contains(mediumFontStr)) {
            // A big or medium marker with no normal marker anywhere runs to the end of the string.
            if (!printString.contains(normalFontStr)) {
                printString = printString + normalFontStr;
            }

            int bigIndex = printString.contains(bigFontStr) ? printString.indexOf(bigFontStr) : -1;
            int mediumIndex = printString.contains(mediumFontStr) ? printString.indexOf(mediumFontStr) : -1;
            int normalIndex = printString.indexOf(normalFontStr);
            int normalLength = normalFontStr.length();
            // The big branch is taken when there is no medium marker, or when both markers exist
            // and big comes first; otherwise the medium branch runs.
            if ((bigIndex != -1 && bigIndex < mediumIndex) || mediumIndex == -1) {
                if (bigIndex < normalIndex) {
                    // beforeStr
                    if (bigIndex > 0) {
                        String beforeStr = printString.substring(0, bigIndex);
                        job.addText(beforeStr, PrinterJob.getNormalFormat());
                    }

                    // The segment starts at the marker, so removing the marker leaves only the
                    // styled text.
                    String bigFontString = printString.substring(bigIndex, normalIndex).replace(bigFontStr, "");
                    job.addText(bigFontString, PrinterJob.getBigFormat());

                    // Skips past the closing normal marker; a remainder that is only whitespace
                    // ends printing here, so trailing spaces or line breaks after a styled block
                    // are not printed.
                    printString = printString.substring(normalIndex + normalLength, printString.length());
                    if (printString.trim().equals("")) {
                        return;
                    }
                } else {
                    // 普通字体标记在前：先按普通字体打印其前面的内容
                    if (normalIndex > 0) {
                        job.addText(printString.substring(0, normalIndex), PrinterJob.getNormalFormat());
                    }
                    // Only the normal marker is consumed; the next pass finds the big marker
                    // again, now with no normal marker ahead of it.
                    printString = printString.substring(normalIndex + normalLength);
                }
            } else if (mediumIndex < normalIndex) {
                if (mediumIndex > 0) {
                    String beforeStr = printString.substring(0, mediumIndex);
                    job.addText(beforeStr, PrinterJob.getNormalFormat());
                }

                String mediumFontString = printString.substring(mediumIndex, normalIndex).replace(mediumFontStr, "");
                // Medium text uses the wide format, which is scaled 1x2.
                job.addText(mediumFontString, PrinterJob.getWideFormat());

                printString = printString.substring(normalIndex + normalLength, printString.length());
                if (printString.trim().equals("")) {
                    return;
                }
            } else {
                // 普通字体标记在前：先按普通字体打印其前面的内容
                if (normalIndex > 0) {
                    job.addText(printString.substring(0, normalIndex), PrinterJob.getNormalFormat());
                }
                printString = printString.substring(normalIndex + normalLength);
            }

            // The remaining text, which may hold further markers, is processed the same way.
            printText(printString);
        } else {
            // Text with no big or medium marker prints in normal format as a single step.
            job.addText(printString, PrinterJob.getNormalFormat());
        }
    }

    @Override
    public String getName() {
        return "联迪内置打印机";
    }

}

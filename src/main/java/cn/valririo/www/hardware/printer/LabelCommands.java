/*
 * Turns a label job's output into TSPL command text and registers which job types label printers
 * accept. build either delegates to the package-label path, which ignores the lines and reads
 * positions from the job's label template, or lays the lines out top to bottom from a margin, one
 * TEXT or BARCODE command per line, with "finish" closing each label. Neither path touches printer
 * state; callers write the returned bytes to the device in one write.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.hardware.receipt.PackageLabelProtocol;
import cn.valririo.www.hardware.receipt.PrintFormatter;
import cn.valririo.www.hardware.receipt.PrintJob;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.vo.PackageLabelMode;
import cn.valririo.www.vo.PackageLabelText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 标签任务的行转成 TSPL 指令。标签任务每行一项，"finish" 结束一张标签，"BR###条码###" 是条码行。
 */
public class LabelCommands {
    /**
     * 标签打印机接收的任务（cn.valririo.www.hardware.receipt 包内）
     */
    private static final String[] LABEL_JOB_CLASSES = {"LabelPrintJob", "PackageLabelProtocol", "ProductReceiptJob",
            "TemplateTicketPrintStrings", "ReceiptTextBuilder2", "TicketPrintStrings", "PrinterTestJob"};
    /**
     * TSPL coordinates are in dots, so margins given in millimetres are multiplied by this; a 2 mm
     * margin starts at dot 16.
     */
    private static final int DOTS_PER_MM = 8;
    /**
     * Vertical step in dots after each text line.
     */
    private static final int LINE_HEIGHT = 30;
    /**
     * Barcode height in dots. A barcode line advances y by this plus LINE_HEIGHT, 90 dots in all.
     */
    private static final int BARCODE_HEIGHT = 60;

    /**
     * Each name is resolved inside the receipt package and registered under the given index; a
     * class that cannot be found is logged and skipped.
     */
    public static void addLabelJobTypes(PrinterDriver printer, long index) {
        for (String name : LABEL_JOB_CLASSES) {
            try {
                Class<?> clazz = Class.forName("cn.valririo.www.hardware.receipt." + name);
                printer.addJobType(new SupportPrintType(clazz.asSubclass(PrintJob.class), index));
            } catch (ClassNotFoundException e) {
                LogUtil2.printLong("label job type missing: " + name);
            }
        }
    }

    /**
     * Size, gap and direction come from AppSettings unless the job is a PrintFormatter, which
     * supplies all of them plus a margin and the reverse flag; reverse maps to DIRECTION 1.
     */
    public static byte[] build(List<String> lines, PrintJob job, String charset) throws IOException {
        if (job instanceof PackageLabelProtocol) {
            return buildPackageLabel((PackageLabelProtocol) job, charset);
        }
        int width = AppSettings.labelWidth;
        int height = AppSettings.labelHeight;
        int gap = AppSettings.labelGap;
        int margin = 0;
        boolean reverse = false;
        if (job instanceof PrintFormatter) {
            PrintFormatter formatter = (PrintFormatter) job;
            width = formatter.getLabelWidth();
            height = formatter.getLabelHeight();
            gap = formatter.getLabelGap();
            margin = formatter.getLabelMargin();
            reverse = formatter.getReversePrint();
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Built once but written at the start of every label, because CLS clears the buffer before
        // each new label is laid out.
        String header = "SIZE " + width + " mm," + height + " mm\r\n"
                + "GAP " + gap + " mm,0 mm\r\n"
                + "DIRECTION " + (reverse ? 1 : 0) + "\r\n"
                + "CLS\r\n";
        int y = margin * DOTS_PER_MM;
        // Tracks whether a label has been started. A header goes out before the first content line
        // of each label, and "finish" with no open label writes nothing, so leading or repeated
        // "finish" lines produce no blank labels.
        boolean open = false;
        for (String raw : lines) {
            if (raw == null) {
                continue;
            }
            // Each list entry may hold several lines separated by LF or CRLF, and each one is
            // handled as its own line.
            for (String line : raw.split("\r?\n")) {
                if (line.equals("finish")) {
                    if (open) {
                        out.write("PRINT 1,1\r\n".getBytes(charset));
                        open = false;
                    }
                    continue;
                }
                if (!open) {
                    out.write(header.getBytes(charset));
                    // y restarts at the margin for each new label. With margin 2 the first line
                    // sits at dot 16; a text line then moves y to 46, and a barcode line after
                    // that moves it to 136.
                    y = margin * DOTS_PER_MM;
                    open = true;
                }
                int x = margin * DOTS_PER_MM;
                // The length check requires at least one character between the markers. "BR######"
                // is exactly 8 characters, while "BR###123###" yields the code "123" from
                // substring(5, 8).
                if (line.startsWith("BR###") && line.endsWith("###") && line.length() > 8) {
                    String code = line.substring(5, line.length() - 3);
                    out.write(("BARCODE " + x + "," + y + ",\"128\"," + BARCODE_HEIGHT + ",1,0,2,2,\"" + code + "\"\r\n").getBytes(charset));
                    y += BARCODE_HEIGHT + LINE_HEIGHT;
                } else {
                    // Double quotes become apostrophes so the text cannot end the quoted TSPL
                    // string early.
                    out.write(("TEXT " + x + "," + y + ",\"TSS24.BF2\",0,1,1,\"" + line.replace("\"", "'") + "\"\r\n").getBytes(charset));
                    y += LINE_HEIGHT;
                }
            }
        }
        // A label left open because the lines did not end in "finish" is still printed once; with
        // no content lines at all the result is an empty array.
        if (open) {
            out.write("PRINT 1,1\r\n".getBytes(charset));
        }
        return out.toByteArray();
    }

    /**
     * 包装标签（PackageLabelProtocol 没有行）：包装标签模板里启用的各项按自己的位置（点，8 点/毫米）打印，
     * 前缀 + 内容 + 后缀，倍宽、倍高放大字体，"BR###条码###" 打条码；按商品的打印张数打印。
     */
    private static byte[] buildPackageLabel(PackageLabelProtocol job, String charset) throws IOException {
        // X and Y come straight from each template entry in dots, so no margin or running y is
        // used here, and disabled entries are skipped.
        PackageLabelMode mode = job.getLabelMode();
        StringBuilder out = new StringBuilder();
        out.append("SIZE ").append(mode.getWidth()).append(" mm,").append(mode.getHeight()).append(" mm\r\n")
                .append("GAP ").append(mode.getGap()).append(" mm,0 mm\r\n")
                .append("DIRECTION ").append(mode.getReverse() ? 1 : 0).append("\r\n")
                .append("CLS\r\n");
        for (PackageLabelText text : mode.getPackageLabelTexts()) {
            if (!text.getEnable()) {
                continue;
            }
            String para = text.getParameter();
            if (para.startsWith("BR###") && para.endsWith("###") && para.length() > 8) {
                // A template height of zero or less falls back to BARCODE_HEIGHT.
                int height = text.getHeight() > 0 ? text.getHeight() : BARCODE_HEIGHT;
                out.append("BARCODE ").append(text.getX()).append(',').append(text.getY()).append(",\"128\",").append(height)
                        .append(",1,0,2,2,\"").append(para.substring(5, para.length() - 3)).append("\"\r\n");
            } else {
                // A null prefix or suffix counts as empty text.
                String line = (text.getPrefix() == null ? "" : text.getPrefix()) + para + (text.getSuffix() == null ? "" : text.getSuffix());
                out.append("TEXT ").append(text.getX()).append(',').append(text.getY()).append(",\"TSS24.BF2\",0,")
                        .append(text.isDoubleWidth() ? 2 : 1).append(',').append(text.isDoubleHeight() ? 2 : 1)
                        .append(",\"").append(line.replace("\"", "'")).append("\"\r\n");
            }
        }
        // The first PRINT argument is the job's print count, so this one command prints every copy
        // of the label.
        out.append("PRINT ").append(job.getPrintCnt()).append(",1\r\n");
        return out.toString().getBytes(charset);
    }
}

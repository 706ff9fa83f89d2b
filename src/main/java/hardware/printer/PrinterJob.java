/*
 * Collects print actions for the built-in printer as queued Printer.Step objects and runs them as
 * one Printer.Progress when print() is called. Text, image, line-adjust, feed and cut calls only
 * append steps. The list is emptied once its steps move to the progress, so each print() sends
 * just what was added since the previous call. The cash drawer and the status query skip the queue
 * and act on the device at once. Three text formats are built lazily and cached in static fields
 * that all jobs share.
 */
package hardware.printer;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.landicorp.android.eptapi.device.CashBox;
import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.exception.RequestException;

import cn.valririo.www.log.LogUtil2;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PrinterJob {
    /**
     * Progress of the latest print() call; each call replaces it.
     */
    private Printer.Progress progress;
    /**
     * Pending steps in call order, created in the constructor.
     */
    private List<Printer.Step> steps;
    /**
     * Logs the outcome of opening the drawer and turns failure codes into text through
     * getErrorDescription.
     */
    private CashBox.OnBoxOpenListener drawerListener = new CashBox.OnBoxOpenListener() {
        public void onBoxOpened() {
            LogUtil2.logError("chl","Open Drawer Box Success!");
        }

        public void onBoxOpenFail(int reason) {
            LogUtil2.logError("chl","Open Drawer Box Fail : " + PrinterJob.this.getErrorDescription(reason));
        }

        public void onCrash() {
            LogUtil2.logError("chl","Open Drawer Crash!");
        }
    };

    private static Printer.Format normalFormat;
    private static Printer.Format bigFormat;
    // 中等字符

    private static Printer.Format wideFormat;

    /**
     * Returns 0 when the device reports 0 or the busy code 247, and 3 for any other code, a
     * missing printer or a request failure, so callers can only tell ready from not ready.
     */
    public int queryStatus() {
        Printer printer = Printer.getInstance();
        if (printer == null) {
            return 3;
        }
        try {
            int status = printer.getStatus();
            LogUtil2.logError("chl","printer.getStatus() >>> " + status);
            switch (status) {
                case 0:
                case 247:
                    return 0;

            }
        } catch (RequestException e) {
            e.printStackTrace();
        }
        return 3;
    }

    public PrinterJob() {
        steps = new ArrayList<Printer.Step>();
    }

    // 裁切线
    public byte[] cutCommand = new byte[]{0x1D, 0x56, 0x00};

    /**
     * 添加文本打印类容
     *
     * @param text
     * @param format
     */
    public void addText(final String text, final Printer.Format format) {
        if (steps == null) {
            return;
        }

        // Text that is empty or has no separator becomes a single mixed-text step; the text and
        // format are captured now and printed when the progress runs.
        if (TextUtils.isEmpty(text) || !text.contains(new String(cutCommand))) {
            steps.add(new Printer.Step() {
                @Override
                public void doPrint(Printer printer) {
                    LogUtil2.logError("chl",text);
                    printer.printMixText(format, text);
                }
            });
            return;
        }

        // A limit of -1 keeps trailing empty parts, so text ending in a separator still yields a
        // final empty part; split treats the separator as a regular expression.
        String[] parts = text.split(new String(cutCommand), -1);
        int count = parts.length;
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                // Each step captures its own copy of the index, because the loop variable keeps
                // changing.
                int index = i;
                steps.add(new Printer.Step() {
                    @Override
                    public void doPrint(Printer printer) {
                        LogUtil2.logError("chl",parts[index]);
                        printer.printMixText(format, parts[index]);
                    }
                });

                // Puts a cut after every part except the last one. For "A"+sep+"B"+sep the parts
                // are A, B and an empty string, queued as A, cut, B, cut, then the empty text.
                if ((i == 0 && count == 2) || (count > 2 && i != count - 1)) {
                    addCut();
                }
            }
        }
    }

    /**
     * 添加图片打印内容
     *
     * @param bitmap
     */
    public int addImage(final Bitmap bitmap) {
        // Returns 1 when there is no step list and 0 once the image is queued.
        if (steps == null) {
            return 1;
        }

        steps.add(new Printer.Step() {
            @Override
            public void doPrint(Printer printer) {
                // Compression happens only when the step runs, so the bitmap must still be usable
                // at print time, not just when it is queued.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] bytes = bos.toByteArray();
                printer.printImageNew(Printer.Alignment.CENTER, bytes);
            }
        });

        return 0;
    }

    /**
     * 初始化
     */
    public void ajustTextLine() {
        if (steps == null) {
            return;
        }

        steps.add(new Printer.Step() {
            @Override
            public void doPrint(Printer printer) {
                printer.ajustTextLine();
            }
        });
    }

    /**
     * 走纸 {count}行
     *
     * @param count
     */
    public boolean feedLine(final int count) {
        if (steps == null) {
            return false;
        }

        steps.add(new Printer.Step() {
            @Override
            public void doPrint(Printer printer) {

                printer.feedLine(count);
            }
        });

        return true;
    }

    /**
     * 切割纸张
     */
    public void addCut() {
        LogUtil2.logError("chl","cutPager start-------------");
        if (steps == null) {
            return;
        }

        steps.add(new Printer.Step() {
            @Override
            public void doPrint(Printer printer) {
                LogUtil2.logError("chl","cutPager finish============");
                printer.cutPaper();
            }
        });
    }

    /**
     * 执行打印
     */
    public void print() {
        if (steps == null) {
            return;
        }

        // Each call builds a new progress. Its onFinish logs success for code 0 or the mapped
        // message for any other code, and crashes are ignored.
        progress = new Printer.Progress() {

            @Override
            public void onFinish(int errorCode) {
                if (errorCode == 0) {
                    LogUtil2.logError("chl","print success");
                } else {
                    LogUtil2.logError("chl",getPrintErrorMessage(errorCode));
                }
            }

            @Override
            public void doPrint(Printer printer) {
            }


            @Override
            public void onCrash() {

            }
        };

        // Steps are copied before the list is cleared, and clearing happens before start, so if
        // start throws, those steps are gone and must be queued again.
        for (Printer.Step step : steps) {
            progress.addStep(step);
        }
        steps.clear();

        try {
            LogUtil2.logError("chl","before start");
            progress.start();
            LogUtil2.logError("chl","after start");
        } catch (RequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开钱箱
     */
    public void openDrawer() {
        // Acts immediately, not as a queued step; the result arrives through drawerListener.
        try {
            CashBox cashBox = new CashBox("");
            cashBox.setOnBoxOpenListener(drawerListener);
            cashBox.openBox();
        } catch (RequestException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps drawer-open failure codes to text; codes not listed keep their number in the message.
     */
    private String getErrorDescription(int errorCode) {
        switch (errorCode) {
            case 1:
                return "open error";
            case 137:
                return "device is aleady opened";
            case 141:
                return "device is not exist or disabled";
        }

        return "unknown error [" + errorCode + "]";
    }

    /**
     * Each format getter builds its format on first use and returns that same shared object
     * afterwards, so changing a returned format changes every later text step that uses it. Normal
     * uses 1x1 scale for both character sets on 24-dot fonts.
     */
    public static Printer.Format getNormalFormat() {
        if (normalFormat == null) {
            normalFormat = new Printer.Format();
            normalFormat.setAscScale(Printer.Format.ASC_SC1x1);
            normalFormat.setAscSize(Printer.Format.ASC_DOT24x12);
            normalFormat.setHzScale(Printer.Format.HZ_SC1x1);
            normalFormat.setHzSize(Printer.Format.HZ_DOT24x24);
        }

        return normalFormat;
    }

    /**
     * Big doubles the normal scale to 2x2 and keeps the same dot sizes.
     */
    public static Printer.Format getBigFormat() {
        if (bigFormat == null) {
            bigFormat = new Printer.Format();
            bigFormat.setAscScale(Printer.Format.ASC_SC2x2);
            bigFormat.setAscSize(Printer.Format.ASC_DOT24x12);
            bigFormat.setHzScale(Printer.Format.HZ_SC2x2);
            bigFormat.setHzSize(Printer.Format.HZ_DOT24x24);
        }

        return bigFormat;
    }

    /**
     * Wide is the medium style used by InnerPrinter: 1x2 scale with the same dot sizes.
     */
    public static Printer.Format getWideFormat() {
        if (wideFormat == null) {
            wideFormat = new Printer.Format();
            wideFormat.setAscScale(Printer.Format.ASC_SC1x2);
            wideFormat.setAscSize(Printer.Format.ASC_DOT24x12);
            wideFormat.setHzScale(Printer.Format.HZ_SC1x2);
            wideFormat.setHzSize(Printer.Format.HZ_DOT24x24);
        }

        return wideFormat;
    }

    /**
     * 打印启动失败返回码，对应错误解析
     *
     * @param errorCode 返回码
     * @return
     */
    private String getPrintErrorMessage(int errorCode) {
        // Maps the finish code of a print progress to a message; any code not listed returns the
        // unknown-error text.
        String errInfo = "";
        switch (errorCode) {
            case 0:
                errInfo = "正常状态，无错误";
                break;
            case 238:
                errInfo = "卡纸";
                break;
            case 240://缺纸
                errInfo = "缺纸，不能打印";
                break;
            case 242://硬件错误
                errInfo = "硬件错误";
                break;
            case 243://过热
                errInfo = "打印头过热";
                break;
            case 247://打印机处于忙状态
                errInfo = "打印机处于忙状态";
                break;
            case 246://未检测到黑标
                errInfo = "没有找到黑标";
                break;
            case 248://黑标未对齐到打印头下面
                errInfo = "黑标探测器检测到黑色信号";
                break;
            case 252://自动定位未对接到位置，纸张已经恢复到未定位之前的位置
                errInfo = "自动定位没有找到对齐位置,纸张回到原来位置";
                break;
            case 251://机芯故障（过快或者过慢）
                errInfo = "打印机芯故障(过快或者过慢)";
                break;
            case 230://电机电源处于打开状态
                errInfo = "打印机电源处于打开状态";
                break;
            case 225://低压保护
                errInfo = "低压保护";
                break;
            case 226://切纸刀不在原位
                errInfo = "切纸刀不在原位 (自助热敏打印机特有返回值)";
                break;
            case 227://低温保护或AD出错 (自助热敏打印机特有返回值)
                errInfo = "低温保护或AD出错 (自助热敏打印机特有返回值)";
                break;
            case 224://打印头抬起 (自助热敏打印机特有返回值)
                errInfo = "打印头抬起 (自助热敏打印机特有返回值)";
                break;
            case 244://纸张将要用尽，还允许打印 (单步进针打特有返回值)
                errInfo = "纸张将要用尽，还允许打印 (单步进针打特有返回值)";
                break;
            case 229://手座机状态正常，但通讯失败 (520针打特有返回值)
                errInfo = "手座机状态正常，但通讯失败 (520针打特有返回值)";
                break;
            case 245://缓冲模式下所操作的位置超出范围
                errInfo = "缓冲模式下所操作的位置超出范围";
                break;
            default:
                errInfo = "未知错误";
                break;
        }
        return errInfo;
    }
}

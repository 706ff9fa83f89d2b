/*
 * Sends kitchen orders to a network printer chosen by index and checks the printer's reply before
 * reporting success. The constructor takes the IP, display name and device type from settings for
 * indices 0 to 3, or from the matching entry in GlobalState.localUserPrinters for any other index.
 * tryConnect connects only when the IP is non-empty and valid, then waits connectWaitTime. print
 * handles KitchenOrder jobs itself and hands any other job to the superclass. After writing, print
 * reads the reply, posts a device event and calls open() before returning.
 */
package cn.valririo.www.hardware.printer;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.config2.R;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.receipt.PrintJob;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.util.KeyboardUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * 网络厨打
 */

public class KitchenNetPrinter extends AbstractNetPrinter {
    public static final String KITCHEN_ALL_NAME = PosApplication.getInstance().getString(R.string.kichen_all);
    public static final String NAME = PosApplication.getInstance().getString(R.string.printer_name_kitchen);

    private String name = NAME;
    private int deviceType = 0;

    /**
     * Line width is 32 when AppSettings.isW58Kitchen is set, otherwise 42. Index 0 is the
     * all-kitchen printer, and indices 1 to 3 append their digit to NAME; index 2, for example,
     * gives NAME + "2".
     */
    public KitchenNetPrinter(long index) {
        super(0);
        this.index = index;
        if (AppSettings.isW58Kitchen) {
            lineWidth = 32;
        } else {
            lineWidth = 42;
        }

        if (index == 0L) {
            printerIp = SettingsStore.getKitchenAllPrinterIp();
            name = KITCHEN_ALL_NAME;
            deviceType = SettingsStore.getKitchenPrinterDeviceType(0L);
        } else if (index == 1L) {
            printerIp = SettingsStore.getKitchenPrinter1Ip();
            name = NAME + "1";
            deviceType = SettingsStore.getKitchenPrinterDeviceType(1L);
        } else if (index == 2L) {
            printerIp = SettingsStore.getKitchenPrinter2Ip();
            name = NAME + "2";
            deviceType = SettingsStore.getKitchenPrinterDeviceType(2L);
        } else if (index == 3L) {
            printerIp = SettingsStore.getKitchenPrinter3Ip();
            name = NAME + "3";
            deviceType = SettingsStore.getKitchenPrinterDeviceType(3L);
        } else {
            // 执行到这里说明是自定义的id
            for (LocalUserPrinter printer : GlobalState.localUserPrinters) {
                if (printer.getSyncUserPrinter().getUid() == index) {
                    name = printer.getSyncUserPrinter().getName();
                    printerIp = printer.getIp();
                    deviceType = printer.getDeviceType();
                    break;
                }
            }
        }

        LogUtil2.printLong("DDDDD PrintKitchenByNet " + index + " printerIpStr = " + printerIp);
    }

    @Override
    public boolean tryConnect() {
        if (!printerIp.equals("") && KeyboardUtil.isValidIp(printerIp)) {
            // Connect to the specified IP
            connect(printerIp);
        }

        try {
            Thread.sleep(connectWaitTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean isReady() {
        return connected;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) {
            KitchenNetPrinter other = (KitchenNetPrinter) o;
            if (other.printerIp != null) {
                return other.index == this.index && other.printerIp.equals(this.printerIp);
            }
        }
        return false;
    }

    @Override
    public boolean print(PrintJob job) throws PrinterDriver.PrintException, IOException, InterruptedException {
        // This is an exact class check, so subclasses of KitchenOrder also go to super.print.
        if (job.getClass() != KitchenOrder.class) {
            return super.print(job);
        }

        //厨打打印
        OutputStream os = getOutputStream();
        if (os == null) {
            throw new IOException("无法连接打印机");
        }

        LogUtil2.printLong("KitchenOrder write");
        // Only the first string of the job's output is sent, encoded as GB18030 and followed by
        // printEndBytes.
        List<String> kitchenOrderStrings = job.toPrintStrings(this);
        os.write(kitchenOrderStrings.get(0).getBytes("GB18030"));
        os.write(printEndBytes);
        os.flush();

        // 确认是否真的打印成功了
        boolean isConnect = false;
        try {
            inputStream = getInputStream();
            // The reads must together return exactly the 14 bytes of "receiveSuccess" for the job to
            // count as printed; a shorter reply, other text or end of stream posts event 4 and the
            // method returns false.
            byte[] inputBuffer = new byte["receiveSuccess".length()];
            int count = inputStream.read(inputBuffer);
            // If the first read returns -1, total starts at -1 and the loop is skipped. count is
            // then still -1, so the job takes the failure branch.
            int total = count;
            while (count > -1 && total < inputBuffer.length) {
                count = inputStream.read(inputBuffer, total, inputBuffer.length - total);
                if (count > -1) {
                    total += count;
                }
            }
            LogUtil2.printLong("PrintKitchenByNet read = " + total);
            if (count > -1) {
                String iStr = new String(inputBuffer);
                LogUtil2.printLong("PrintKitchenByNet result = " + iStr);
                if (iStr.equals("receiveSuccess")) {
                    postDeviceEvent(1);
                    isConnect = true;
                } else {
                    postDeviceEvent(4);
                }
            } else {
                postDeviceEvent(4);
            }
        } catch (IOException e) {
            // A read failure is not rethrown. Event 4 is posted, and the method still reaches
            // open() and returns false.
            e.printStackTrace();
            postDeviceEvent(4);
        }

        LogUtil2.printLong("isConnect = " + isConnect);

        // Runs after every completed write, whether the reply matched or not.
        open();
        LogUtil2.printLong("KitchenOrder write end");
        return isConnect;
    }

    @Override
    public void release() {

    }
}

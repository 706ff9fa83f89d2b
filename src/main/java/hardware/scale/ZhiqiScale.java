/*
 * Reads a scale through a ScaleDevice opened on the configured port at 9600 baud. startReading
 * opens the device and, when open returns 0, starts a daemon ZhiqiReadThread that calls readWeight
 * about every 100 ms. The code reads the result as a status, a weight text and a unit, and only
 * status-0 readings have "kg" and spaces removed before they go to postWeight. stopRequested is
 * shared with that thread: stopReading sets it and closes the device, and the thread checks it
 * before each pass. Tare and zero pass straight to the device and treat a return of 0 as success.
 */
package hardware.scale;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hardware.scale.ScaleDriver;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import com.scale.ScaleDevice;

import java.math.BigDecimal;

public class ZhiqiScale extends ScaleDriver {
    private BigDecimal weight;


    private ZhiqiReadThread readThread;


    private ScaleDevice scaleDevice = null;
    private boolean opened = false;
    private volatile boolean stopRequested = false;


    @Override
    public void startReading() {
        LogUtil2.printLong("智崎电子秤");
        scaleDevice = new ScaleDevice();

        // The port path is cut down to a bare name by deleting every "/" and "dev". For example,
        // "/dev/ttyS1" becomes "ttyS1", so open receives "ttyS1:9600".
        String com = AppSettings.scalePortName;
        com = com.replaceAll("/", "");
        com = com.replaceAll("dev", "");

        // 连接打开串口
        int con = scaleDevice.open(String.format("%s:%s", com, "9600"), PosApplication.getInstance());
        // Only a return of 0 counts as open. Any other code shows the error toast and starts no
        // thread.
        opened = con == 0;

        if (!opened) {
            stopRequested = true;
            PosApplication.getInstance().showResToastShort(R.string.scale_error);
        } else {
            stopRequested = false;
            readThread = new ZhiqiReadThread();
            // As a daemon, this thread does not keep the process alive by itself.
            readThread.setDaemon(true);
            readThread.start();
        }
    }

    /**
     * Method to close the serial port when done reading or writing stuff.
     */
    @Override
    public void stopReading() {
        stopRequested = true;
        if (scaleDevice != null) {
            this.scaleDevice.close();
        }

    }

    @Override
    public boolean supportsTare() {
        if (isConnected()) {
            int resultPa = scaleDevice.tare();
            return resultPa == 0;
        } else {
            PosApplication.getInstance().showResToastShort(R.string.scale_error);
            return false;
        }
    }


    @Override
    public boolean supportsZero() {
        if (isConnected()) {
            int resultPb = scaleDevice.zero();
            return resultPb == 0;
        } else {
            PosApplication.getInstance().showResToastShort(R.string.scale_error);
            return false;
        }
    }

    /**
     * Checks only whether startReading has created a ScaleDevice; it does not look at the open
     * result stored in opened.
     */
    public boolean isConnected() {
        return scaleDevice != null;
    }

    private class ZhiqiReadThread extends Thread {

        @Override
        public void run() {
            super.run();
            // The loop ends when stopRequested is set, when the thread is interrupted, or when an
            // exception reaches the outer catch. In that last case the thread returns and no more
            // readings arrive until startReading runs again.
            while (!stopRequested && !isInterrupted()) {
                try {
                    if (scaleDevice == null) return;

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    String[] res = scaleDevice.readWeight();

                    if (res != null) {
                        // The log line reads three entries, so a shorter array throws here and
                        // ends the thread.
                        LogUtil2.logError("ZhiqiScale", String.format("%s,%s,%s", res[0], res[1], res[2]));

                        String result = "", strWeight = "", strUnit = "";
                        // res[0] must be integer text, because anything else throws
                        // NumberFormatException and ends the thread. Codes outside the six cases
                        // leave result empty, and every code except 0, unstable readings included,
                        // is ignored after the switch.
                        switch (Integer.valueOf(res[0])) {
                            case 0:
                                //称重成功
                                result = "OK";
                                strWeight = res[1];
                                strUnit = res[2];
                                break;
                            case 1:
                                //重量不稳定
                                result = "Weight instability";
                                strWeight = res[1];
                                strUnit = res[2];
                                break;
                            case 2:
                                //重量未清零
                                result = "Weight overflow or not ZERO";
                                strWeight = res[1];
                                strUnit = res[2];
                                break;
                            case -1:
                                //串口打开错误
                                result = "Port Error";
                                break;
                            case -2:
                                //读取称重数据错误
                                result = "Read Data Error";
                                break;
                            case -3:
                                //称重数据解析错误
                                result = "Data wrong";
                                break;
                        }

                        if (result.equals("OK")) {
                            // For example, "1.250 kg" becomes "1.250". Any other unit text left in
                            // the string makes new BigDecimal throw, which ends the thread.
                            String tempS = strWeight.replaceAll("kg", "").replaceAll(" ", "");

                            LogUtil2.printLong("strWeight = " + tempS);

                            BigDecimal junWeight = new BigDecimal(tempS);
                            LogUtil2.printLong("XXXXX getWeight = " + junWeight);
                            // weight keeps the last reading that was posted.
                            weight = junWeight;
                            LogUtil2.printLong("XXXXX netWeight = " + String.valueOf(weight));
                            postWeight(weight, null, 0);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getPrecision() {
        return 7;
    }
}

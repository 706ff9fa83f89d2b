/*
 * Reads a scale through an a_2 device built on the configured port. startReading starts a thread
 * running readerTask, which calls z on the device in a loop and, for each call that returns 0,
 * posts a copy of the shared data buffer to mHandler. handleMessage then decodes it with h and
 * posts the net and tare weights. stopRequested and readerRunning work as a handshake: stopReading
 * sets the first, then waits for the reader to clear the second before it calls Pc.
 */
package hardware.scale;

import android.os.Handler;
import android.os.Message;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.hardware.scale.ScaleDriver;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.StringUtils;
import cn.wintec.wtandroidjar.a_2;

import java.math.BigDecimal;

public class WintecScale extends ScaleDriver {

    private a_2 device;

    volatile boolean stopRequested = false;
    /**
     * The reader thread fills this buffer and posts a copy of it for the Handler to parse later.
     */
    byte[] data = new byte[20];
    volatile boolean readerRunning = true;

    /**
     * A Handler built with no Looper is bound to the Looper of the thread that creates this
     * object, so parsing and postWeight run on that thread and not on the reader thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                //把各个子线程的数据进行解析。这里做很简单的处理。
                try {
                    // The decoded text is read at fixed positions, with characters 1 to 6 as net
                    // weight and 8 to 13 as tare, each trimmed. A short string or a number that
                    // does not parse throws, and the message is logged and dropped.
                    String weightStr = device.h((byte[]) msg.obj, 20);
                    if (StringUtils.isValidString(weightStr)) {
                        // The first character must be a digit.
                        Integer.parseInt(weightStr.substring(0, 1));
                        String netWeightString = weightStr.substring(1, 7).trim();
                        String tareString = weightStr.substring(8, 14).trim();

                        BigDecimal netWeight = new BigDecimal(netWeightString);
                        BigDecimal tareWeight = new BigDecimal(tareString);

                        // Readings whose tare plus net is above 15.045 are logged and not posted.
                        if ((tareWeight.add(netWeight).compareTo(new BigDecimal("15.045"))) > 0) {
                            /*超重了，不处理。*/
                            LogUtil2.printLong("WintecScale  超重");
                        } else {
                            postWeight(netWeight, tareWeight, 0);
                        }
                    } else {
                        LogUtil2.printLong("WintecScale  结果 = null");
                    }
                } catch (Exception e) {
                    LogUtil2.printLong("WintecScale  异常" + e.toString());
                }
            }
        }
    };

    Runnable readerTask = () -> {
        readerRunning = true;
        while (!stopRequested) {
            int result = device.z(data);
            if (result == 0) {
                Message msg = Message.obtain();
                msg.what = 1;
                // The copy is needed because the loop keeps refilling data while this message
                // waits in the queue.
                msg.obj = data.clone();
                mHandler.sendMessage(msg);
            }
        }
        readerRunning = false;
    };

    @Override
    public void startReading() {
        LogUtil2.printLong("WintecScale    startScale");
        // Set before the thread starts, so a stopReading called right after this still waits for
        // the loop to finish.
        readerRunning = true;
        stopRequested = false;
        device = new a_2(AppSettings.scalePortName);
        new Thread(readerTask).start();
    }

    @Override
    public void stopReading() {
        stopRequested = true;
        LogUtil2.printLong("WintecScale    closeScale");
        if (device != null) {
            while (readerRunning) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtil2.printLong("WintecScale    sleep  " + readerRunning);
            }
            LogUtil2.printLong("WintecScale    close Success  ");
            device.Pc();
        }
    }

    @Override
    public boolean supportsTare() {
        if (device != null) {
            return device.Pb();
        }

        return false;
    }

    @Override
    public boolean supportsZero() {
        return device.Pa();
    }


    @Override
    public int getPrecision() {
        return 7;
    }
}

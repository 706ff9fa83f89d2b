/*
 * Drives a scale over a serial port opened at 9600 baud through SerialPortManager. startReading
 * opens the port and, if that works, starts two threads that share serialPort: one writes
 * pollCommand every 150 ms, the other reads the input stream every 50 ms, turns each read into an
 * upper-case hex string and hands it to onDataReceived. onDataReceived cuts the weight bytes out
 * of a matching frame, hexToAscii turns them into text, and showWeight parses that text and calls
 * postWeight. stopReading tells both threads to stop before it closes the port, and tare and zero
 * write fixed frames to the same output stream.
 */
package hardware.scale;

import android.text.TextUtils;

import android_serialport_api.SerialPort;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hardware.scale.ScaleDriver;
import cn.valririo.www.hardware.serial.SerialPortManager;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.InvalidParameterException;

public class SerialScale extends ScaleDriver {
    /**
     * Opens and closes the serial port.
     */
    private SerialPortManager portFactory;
    /**
     * Where data is read from.
     */
    protected SerialPort serialPort;

    private WeightReadThread readThread;
    private WeightPollThread pollThread;
    /**
     * Pause after each poll write; because running is checked only between writes, the poll thread
     * can take up to this long to end after halt().
     */
    private final int pollIntervalMs = 150;
    /**
     * Pause between reads; stopReading interrupts the read thread, which ends this sleep early.
     */
    private final int readIntervalMs = 50;

    /**
     * Command sent repeatedly to poll the scales.
     */
    private byte[] pollCommand = new byte[]{(byte) 0xa8, (byte) 0xff, (byte) 0x80, (byte) 0x02, (byte) 0x01, (byte) 0x00, (byte) 0x36, (byte) 0xac};
    /**
     * Command written by supportsTare().
     */
    private byte[] tareCommand = new byte[]{(byte) 0xa8, (byte) 0xff, (byte) 0x80, (byte) 0x03, (byte) 0x01, (byte) 0x00, (byte) 0x01, (byte) 0x9c};
    /**
     * Command written by supportsZero().
     */
    private byte[] zeroCommand = new byte[]{(byte) 0xa8, (byte) 0xff, (byte) 0x80, (byte) 0x04, (byte) 0x01, (byte) 0x00, (byte) 0x84, (byte) 0x0c};

    public SerialScale() {

    }

    @Override
    public void startReading() {
        LogUtil2.printLong("台衡电子秤");
        // Open failures are only printed, so serialPort is never assigned; on a fresh instance it
        // stays null, the check below shows the error toast and no threads start.
        try {
            portFactory = new SerialPortManager();
            serialPort = portFactory.openPort(AppSettings.scalePortName, 9600);

        } catch (SecurityException | InvalidParameterException | IOException e) {
            e.printStackTrace();
        }

        LogUtil2.printLong("XXXXXX mSerialPort = " + serialPort);

        if (serialPort == null) {
            PosApplication.getInstance().showResToastShort(R.string.scale_error);
        } else {
            //*把状态改成开始读取秤的数据*//
            readThread = new WeightReadThread();
            readThread.start();
            /*定时发送读取指令*/
            pollThread = new WeightPollThread();
            pollThread.start();
        }
    }

    /**
     * Method to close the serial port when done reading or writing stuff.
     */
    @Override
    public void stopReading() {
        // The read thread is halted and also interrupted, because an interrupt during its sleep
        // throws into its catch block and ends it without another read.
        if (readThread != null) {
            readThread.halt();
            readThread.interrupt();
        }

        // The poll thread is only halted, so it finishes its current write and sleep before it
        // leaves.
        if (pollThread != null) {
            pollThread.halt();
        }
        if (portFactory != null) {
            portFactory.closePort();
        }
    }

    /**
     * Returns true once the tare frame is written, without checking for any reply. Returns false
     * when no port is open or the write throws.
     */
    @Override
    public boolean supportsTare() {
        if (serialPort != null) {
            try {
                OutputStream os = serialPort.getOutputStream();
                os.write(tareCommand);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean supportsZero() {
        if (serialPort != null) {
            try {
                OutputStream os = serialPort.getOutputStream();
                os.write(zeroCommand);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Keeps asking the scale for data; the replies are picked up by WeightReadThread, not here.
     */
    public class WeightPollThread extends Thread {

        public volatile boolean running;

        @Override
        public synchronized void start() {
            running = true;
            super.start();
        }

        public void halt() {
            running = false;
        }

        @Override
        public void run() {
            super.run();
            // Exceptions, including an interrupt during sleep, are printed and the loop continues,
            // so only halt() ends this thread.
            while (running) {
                try {
                    // Send the poll command.
                    OutputStream os = serialPort.getOutputStream();
                    os.write(pollCommand);
                    sleep(pollIntervalMs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the serial port on a fixed interval and passes the incoming data on.
     */
    private class WeightReadThread extends Thread {
        public boolean running;

        @Override
        public synchronized void start() {
            running = true;
            super.start();
        }

        public void halt() {
            running = false;
        }

        @Override
        public void run() {
            super.run();
            // Unlike the poll loop, any exception here, including the InterruptedException from
            // stopReading, ends the thread, as does a null serialPort.
            while (running) {
                if (interrupted()) return;
                try {
                    // The whole buffer is converted whatever read returns, so data is always 128
                    // hex characters and bytes past the read count show as 00.
                    byte[] buffer = new byte[64];
                    if (serialPort == null) return;
                    InputStream is = serialPort.getInputStream();
                    if (is.read(buffer) > 0) {
                        String data = bytesToHexString(buffer);
                        LogUtil2.printLong("huiminscal..data=" + data);
                        onDataReceived(data);
                    }
                    Thread.sleep(readIntervalMs); // Read interval.
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Each byte becomes two upper-case hex digits. The 0xFF mask stops sign extension, so byte
     * 0xA8 gives "a8" and not "ffffffa8", and single digits are padded. For example, {0xA8, 0x05}
     * gives "A805".
     */
    public static final String bytesToHexString(byte[] bArray) {
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }

        return sb.toString();
    }

    /**
     * Called when data is received from a reading thread.
     *
     * @param data the received data as a hex string.
     */
    public void onDataReceived(String data) {
        // Only frames whose hex starts with "A8FE" and contains "3A" are used. The 16 hex
        // characters (8 bytes) after the first 0x3A byte are taken as the weight text.
        if (!TextUtils.isEmpty(data)) {
            /*通信协议的解析，这里简单的处理了一下。*/
            if (data.startsWith("A8FE") && data.contains("3A")) {
                // startIndex is used as the position of the 3A pair. The bound check keeps the 16
                // characters after that pair inside data: for example, startIndex 10 needs at
                // least 28 characters and takes substring(12, 28).
                int startIndex = indexOfHexBytes(data, "3A", 0);
                if (startIndex < 0 || startIndex + 18 > data.length()) return;
                String rawData = data.substring(startIndex + 2, startIndex + 18);
                LogUtil2.printLong("onDataReceived..data=" + rawData);
                String str = hexToAscii(rawData);
                // Text containing "NT" is posted with unStability 1 and all other text with 0.
                showWeight(str, str.contains("NT") ? 1 : 0);
            }
        }
    }

    /**
     * Text that does not parse after trimming, such as an empty string, is posted as 0.0 and is
     * not dropped.
     */
    private void showWeight(String str, int unStability) {
        LogUtil2.logError("chl", "str ===" + str);
        BigDecimal getWeight;
        try {
            getWeight = new BigDecimal(str.trim());
        } catch (Exception e) {
            /*不正常的数据，强制设置数值为0.*/
            getWeight = BigDecimal.valueOf(0.0);
        }
        System.out.println("XXXXX showOnPage  getWeight...." + getWeight);
        postWeight(getWeight, null, unStability);
    }

    /**
     * Turns each hex pair into one character. Pairs 20 and 2B are dropped, and 2E and 2D map to
     * '.' and '-'. For example, "2031322E3530" gives "12.50". Because of the bound i < length - 1,
     * an odd trailing character is ignored.
     */
    private String hexToAscii(String hexValue) {
        LogUtil2.printLong("convertHexToString=" + hexValue);
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < hexValue.length() - 1; i += 2) {
            //grab the hex in pairs
            String output_str = hexValue.substring(i, (i + 2));
            if (output_str.equalsIgnoreCase("2E")) {
                output_str = ".";
                output.append(output_str);
            } else if (output_str.equalsIgnoreCase("2D")) {
                output_str = "-";
                output.append(output_str);
            } else if (!output_str.equalsIgnoreCase("20") && !output_str.equalsIgnoreCase("2B")) {
                //convert hex to decimal
                int decimal = Integer.parseInt(output_str, 16);
                //convert the decimal to character
                output.append((char) decimal);
            }
        }
        return output.toString();
    }

    @Override
    public int getPrecision() {
        return 3;
    }
}

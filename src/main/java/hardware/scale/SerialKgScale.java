/*
 * Drives a serial scale that sends text weights ending in "kg". startReading opens the configured
 * port at 9600 baud and, only if that succeeds, starts a read thread and a heartbeat thread. The
 * read thread hands each chunk of up to 64 bytes to onDataReceived, which cuts out the number and
 * a flag and posts them through showOnPage. The heartbeat thread keeps writing heartbeatCommand
 * every 150 ms. stopReading clears the outer running flag and serialPort, stops the heartbeat
 * through its own flag, interrupts the reader and closes the port.
 */
package hardware.scale;

import android_serialport_api.SerialPort;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hardware.scale.ScaleDriver;
import cn.valririo.www.hardware.serial.SerialPortManager;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.InvalidParameterException;

public class SerialKgScale extends ScaleDriver {
    protected SerialPort serialPort;
    private SerialPortManager portOpener;

    /**
     * Outer stop flag for the read loop and onDataReceived; HeartbeatThread declares its own field
     * of the same name, which hides this one inside that class.
     */
    private boolean running = true;
    private SerialReadThread readThread;
    private HeartbeatThread heartbeatThread;

    private final int heartbeatInterval = 150;
    private int readInterval = 50;

    private final byte[] heartbeatCommand = {0x55, (byte) 0xAA};
    private final byte[] zeroCommand = {0x55, 0x00};
    private final byte[] tareCommand = {0x55, 0x0F};

    @Override
    public void startReading() {
        LogUtil2.printLong("商通电子秤");

        try {
            portOpener = new SerialPortManager();
            serialPort = portOpener.openPort(AppSettings.scalePortName, 9600);
        } catch (InvalidParameterException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtil2.printLong("XXXXXX mSerialPort = " + serialPort);

        if (serialPort == null) {
            PosApplication.getInstance().showResToastShort(R.string.scale_error);
        } else {
            readThread = new SerialReadThread();
            readThread.start();

            heartbeatThread = new HeartbeatThread();
            heartbeatThread.start();
        }
    }

    /**
     * Text before "kg" is the weight, and the character right after "kg" decides the flag: 2 or 3
     * give 1. A frame with "--" is logged as overweight and posts nothing. trim removes edge
     * characters up to space, including 2 and 3, so the flag character is read from the untrimmed
     * text; when nothing follows "kg" the flag is 0.
     */
    public void onDataReceived(byte[] buffer, int size) {
        if (running == false)
            return;
        StringBuilder sb = new StringBuilder();
        sb.append(new String(buffer, 0, size).trim());
        String printStr = sb.toString();
        if (!"".equals(printStr)) {
            if (printStr.contains("kg") && printStr.contains("--")) {
                System.out.println("XXXXX onDataReceived  超重");
            } else if (printStr.contains("kg")) {
                // E.g. raw text " 1.234kg" followed by a byte 2: the trimmed text has "kg" at
                // index 5, so the weight text is "1.234"; in the raw text the byte after "kg" is
                // at index 8 and equals 2, so the flag is 1. The +2 and -2 on position cancel out.
                int position = printStr.indexOf("kg");
                String raw = new String(buffer, 0, size);
                int rawPos = raw.indexOf("kg") + 2;
                // ctrlChar holds a character code, so the test below matches the bytes 2 and 3,
                // not the digits '2' and '3'.
                char ctrlChar = rawPos < raw.length() ? raw.charAt(rawPos) : 0;
                position += 2;
                printStr = printStr.substring(0, position - 2);
                int flag = 0;
                if (ctrlChar == 2 || ctrlChar == 3) {
                    flag = 1;
                }
                showOnPage(printStr, flag);
            }
        }
    }

    private void showOnPage(String printStr, int i) {
        BigDecimal getWeight = null;
        try {
            // Text that is not a number, such as a fragment of a reading split across reads, posts
            // a weight of 0.0 instead of being dropped; the tare argument is always null.
            getWeight = new BigDecimal(printStr);
        } catch (Exception e) {
            getWeight = BigDecimal.valueOf(0.0);
        }
        System.out.println("XXXXX showOnPage  getWeight...." + getWeight);
        postWeight(getWeight, null, i);
    }

    public class SerialReadThread extends Thread {
        @Override
        public void run() {
            super.run();

            while (running) {
                try {
                    // Blocking read of at most 64 bytes; one read may hold part of a reading or
                    // several readings, and onDataReceived uses only the first "kg" in it.
                    byte[] buffer = new byte[64];
                    if (serialPort == null) {
                        break;
                    }

                    int size = serialPort.getInputStream().read(buffer);
                    if (size > 0) {
                        onDataReceived(buffer, size);
                    }

                    // An interrupt from stopReading during this sleep throws InterruptedException,
                    // which the catch turns into the end of the loop, as it does for any other
                    // exception.
                    Thread.sleep(readInterval);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    public class HeartbeatThread extends Thread {
        /**
         * Volatile so a stopHeartbeat call from another thread is seen by the loop in run.
         */
        public volatile boolean running;

        @Override
        public synchronized void start() {
            // Set before the thread starts, since the field defaults to false and run would
            // otherwise exit at once.
            this.running = true;
            super.start();
        }

        public void stopHeartbeat() {
            running = false;
        }

        @Override
        public void run() {
            super.run();

            while (running) {
                try {
                    // Write failures, including the NullPointerException once stopReading has
                    // nulled serialPort, are printed, and the loop keeps going until stopHeartbeat
                    // clears the flag.
                    serialPort.getOutputStream().write(heartbeatCommand);
                    HeartbeatThread.sleep(heartbeatInterval);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void stopReading() {
        // Cleared first so onDataReceived drops anything still arriving; serialPort is nulled
        // before the port is closed so the read loop and the tare and zero methods stop using it.
        running = false;
        serialPort = null;
        if (heartbeatThread != null) {
            heartbeatThread.stopHeartbeat();
        }

        if (readThread != null) {
            readThread.interrupt();
        }

        if (portOpener != null) {
            portOpener.closePort();
        }
    }

    @Override
    public boolean supportsTare() {
        // Returns true once the command is written, not when the scale confirms the tare.
        if (serialPort != null) {
            try {
                serialPort.getOutputStream().write(tareCommand);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean supportsZero() {
        if (serialPort != null) {
            try {
                serialPort.getOutputStream().write(zeroCommand);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public int getPrecision() {
        return 3;
    }
}

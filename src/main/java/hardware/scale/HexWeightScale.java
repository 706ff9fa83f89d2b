/*
 * Drives a scale at 115200 baud whose replies are matched as hexadecimal text. startReading opens
 * the port, starts a HexReader thread and writes cmdStart. Every 100 ms the thread turns the
 * available bytes into uppercase hex with bytesToHexString and passes the text to handleHexData,
 * which decodes one weight with parseHex and posts it with stability 0. stopReading writes cmdStop
 * and then nulls serialPort, which is what makes the thread exit.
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
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.InvalidParameterException;

public class HexWeightScale extends ScaleDriver {
    protected SerialPort serialPort;
    private SerialPortManager portOpener;
    private HexReader reader;
    /**
     * cmdStart, cmdStop and cmdTare are written by startReading, stopReading and supportsTare;
     * this class never writes the other arrays.
     */
    public static byte[] cmdStart = new byte[]{0x02, 0x07, 0x02, 0x03, 0x02, 0x00, 0x06};
    public static byte[] cmdStop = new byte[]{0x02, 0x07, 0x02, 0x03, 0x03, 0x00, 0x07};
    public static byte[] cmdTare = new byte[]{0x02, 0x07, 0x02, 0x03, 0x05, 0x00, 0x01};
    public static byte[] cmdReq9 = new byte[]{0x02, 0x07, 0x02, 0x03, 0x09, 0x00, 0x0D};
    public static byte[] cmdReq7 = new byte[]{0x02, 0x07, 0x02, 0x03, 0x07, 0x00, 0x03};
    public static byte[] cmdReq8 = new byte[]{0x02, 0x07, 0x02, 0x03, 0x08, 0x00, 0x0C};
    public static byte[] cmdReq12 = new byte[]{0x02, 0x07, 0x02, 0x03, 0x0C, 0x00, 0x08};
    public static byte[] cmdReq13 = new byte[]{0x02, 0x07, 0x02, 0x03, 0x0D, 0x00, 0x09};
    // The scale's display codes are not given by the code; these frames follow the existing commands' format (code, then code ^ 0x04).
    public static byte[] CMD_SHOW_ITEM = new byte[]{0x02, 0x07, 0x02, 0x03, 0x10, 0x00, 0x14};
    public static byte[] CMD_SHOW_TOTAL = new byte[]{0x02, 0x07, 0x02, 0x03, 0x11, 0x00, 0x15};
    public static byte[] CMD_SHOW_NEGATIVE = new byte[]{0x02, 0x07, 0x02, 0x03, 0x12, 0x00, 0x16};
    public static byte[] CMD_SHOW_OVER = new byte[]{0x02, 0x07, 0x02, 0x03, 0x13, 0x00, 0x17};
    public static byte[] CMD_SHOW_RESET = new byte[]{0x02, 0x07, 0x02, 0x03, 0x14, 0x00, 0x10};
    public static byte[] CMD_SHOW_SUCCESS = new byte[]{0x02, 0x07, 0x02, 0x03, 0x15, 0x00, 0x11};
    public static byte[] CMD_SHOW_EMPTY = new byte[]{0x02, 0x07, 0x02, 0x03, 0x16, 0x00, 0x12};
    public static byte[] CMD_SHOW_QUPI = new byte[]{0x02, 0x07, 0x02, 0x03, 0x17, 0x00, 0x13};
    /**
     * Hex text of the first four command bytes, which handleHexData also looks for at the start of
     * each reply frame.
     */
    private String hexPrefix;

    {
        hexPrefix = "02070203";
    }

    @Override
    public void startReading() {
        LogUtil2.printLong("惠民电子秤");
        try {
            portOpener = new SerialPortManager();
            // Open failures are only printed; serialPort keeps its previous value.
            serialPort = portOpener.openPort(AppSettings.scalePortName, 115200);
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
            // Not a daemon thread: it runs until stopReading nulls serialPort or an IOException
            // occurs.
            reader = new HexReader();
            reader.start();

            try {
                serialPort.getOutputStream().write(cmdStart);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Polls available() instead of blocking in read. A frame split across two polls reaches
     * handleHexData as two separate chunks, which are not joined.
     */
    private class HexReader extends Thread {
        @Override
        public void run() {
            super.run();

            while (!isInterrupted()) {
                try {
                    // Reads the field once per pass, so the null check and the stream calls use
                    // the same port even if stopReading nulls the field in between.
                    SerialPort port = serialPort;
                    if (port == null) {
                        return;
                    }

                    int size = port.getInputStream().available();
                    if (size > 0) {
                        byte[] data = new byte[size];
                        port.getInputStream().read(data);
                        String stringExtra = bytesToHexString(data);
                        LogUtil2.printLong("huiminscal..data=" + stringExtra);

                        handleHexData(stringExtra);
                    }

                    Thread.sleep(100);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Two uppercase hex digits per byte. The 0xFF mask stops negative bytes from sign-extending:
     * {0x02, (byte) 0xCA} gives "02CA". An empty array gives an empty string.
     */
    public final static String bytesToHexString(byte[] bArray) {
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2) {
                sb.append(0);
            }
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Takes the first frame in the chunk, from the prefix up to the next prefix or the end, and
     * drops the 8 prefix characters. Example:
     * "02070203" + "CA0504D2C1" leaves endStr "CA0504D2C1", the weight text "04D2", and posts
     * 1234.
     */
    public void handleHexData(String stringExtra) {
        int start = indexOfHexBytes(stringExtra, hexPrefix, 0);
        if (start >= 0) {
            // The second search starts past the 8 prefix characters, so it cannot find the same
            // prefix again.
            int next = indexOfHexBytes(stringExtra, hexPrefix, start + 8);
            String endStr = stringExtra.substring(start + 8, next >= 0 ? next : stringExtra.length());
            LogUtil2.printLong("huiminscal....endStr...." + endStr.toString());
            // Only payloads that start with CA and are longer than 6 characters are decoded; all
            // others are ignored. The weight text is the payload without its first 4 and last 2
            // characters.
            if (endStr.startsWith("CA")) {
                if (endStr.length() > 6) {
                    String clearWeightStr = endStr.substring(4, endStr.length() - 2);
                    LogUtil2.printLong("huiminscal....weightStr....." + clearWeightStr);
                    int weightNum = parseHex(clearWeightStr);
                    LogUtil2.printLong("huiminscal....weight....." + weightNum);

                    BigDecimal getWeight;

                    try {
                        getWeight = new BigDecimal(weightNum);
                    } catch (Exception e) {
                        getWeight = BigDecimal.valueOf(0D);
                    }
                    System.out.println("huiminscal....onWeightGot...." + getWeight);
                    // Always posted as unstable (0). A chunk posts at most one weight, even if it
                    // holds several frames.
                    postWeight(getWeight, null, 0);
                }
            }
        }
    }

    /**
     * Builds the value digit by digit: "04D2" goes 0, 4, 4*16+13 = 77, then 77*16+2 = 1234. An
     * empty string gives 0, and more than 8 digits overflow int without any error.
     */
    public static int parseHex(String hex) {
        int decimal = 0; // 十进制数
        for (int i = 0; i < hex.length(); i++) {
            decimal = decimal * 16 + hexDigitValue(hex.charAt(i));
        }
        return decimal;
    }

    @Override
    public void stopReading() {
        if (serialPort != null) {
            try {
                // cmdStop is written while the port is still set. Setting serialPort to null
                // afterwards is the signal HexReader checks before it exits.
                serialPort.getOutputStream().write(cmdStop);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        serialPort = null;
        if (reader != null) {
            reader.interrupt();
        }

        if (portOpener != null) {
            portOpener.closePort();
        }
    }

    @Override
    public boolean supportsTare() {
        // Writes cmdTare and returns whether the write succeeded; returns false when no port is
        // open.
        if (serialPort != null) {
            try {
                serialPort.getOutputStream().write(cmdTare);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    public OutputStream getOutputStream() {
        // Returns null when no port is open, so callers must check before writing.
        if (serialPort != null && serialPort.getOutputStream() != null) {
            return serialPort.getOutputStream();
        }
        return null;
    }

    public static int hexDigitValue(char c) {
        // Maps 0-9 and uppercase A-F to 0..15, which matches the output of bytesToHexString. Any
        // other character returns c - '0', so 'a' gives 49.
        if (c >= 'A' && c <= 'F') {
            return c + 10 - 'A';
        } else {
            return c - '0';
        }
    }

    @Override
    public int getPrecision() {
        // A fixed value reported to callers.
        return 1;
    }
}

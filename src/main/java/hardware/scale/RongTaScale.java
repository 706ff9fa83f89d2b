/*
 * Drives a scale on a fixed serial device. startReading opens the port and starts a thread that,
 * every 50 ms, drains whatever bytes are waiting, turns them into uppercase hex text and hands it
 * to parseFrame. parseFrame checks the prefix, length, unit and a status bit. It then posts a
 * weight only when the reading is stable and differs from the last posted weight by more than the
 * threshold, together with the tare taken from the same frame. stopReading, supportsTare and
 * supportsZero share serialPort with the thread, and nulling it is one way the read loop ends.
 */
package hardware.scale;

import android_serialport_api.SerialPort;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hardware.scale.ScaleDriver;
import cn.valririo.www.hardware.serial.SerialPortManager;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.InvalidParameterException;

public class RongTaScale extends ScaleDriver {
    protected SerialPort serialPort;
    private SerialReadThread readThread;
    private SerialPortManager portOpener;

    /**
     * Written unchanged to the port by supportsTare and supportsZero.
     */
    public static byte[] tareCommand = {0x02, 0x54, 0x03, 0x0D};
    public static byte[] zeroCommand = {0x02, 0x5A, 0x03, 0x0D};
    public static byte[] clearCommand = {0x02, 0x43, 0x03, 0x0D};

    /**
     * A stable reading is posted only when it differs from lastStableWeight by more than this;
     * e.g. with 1000 last posted, 1002 is ignored and 1003 is posted.
     */
    private BigDecimal threshold = new BigDecimal(2);
    /**
     * Starts at zero, so a first stable reading of 0, 1 or 2 is not posted.
     */
    private BigDecimal lastStableWeight = BigDecimal.ZERO;

    @Override
    public void startReading() {
        LogUtil2.printLong("容大电子秤");

        try {
            portOpener = new SerialPortManager();
            // Each caught exception is only printed and leaves serialPort null, so the check below
            // shows the error toast instead of starting the thread.
            serialPort = portOpener.openPort("/dev/ttysWK0", 19200);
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
        }
    }

    /**
     * 字节数组转化为16进制字符串
     */
    public final static String bytesToHexString(byte[] bArray) {
        // Each byte is masked with 0xFF so negative bytes are not sign-extended, then padded to
        // two digits; e.g. (byte) 0x81 gives "81" and 0x0D gives "D", padded to "0D", so the
        // result has two characters per input byte.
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

    private class SerialReadThread extends Thread {

        @Override
        public void run() {
            super.run();

            // The thread ends when serialPort is found null or on an IOException; an
            // InterruptedException thrown from sleep clears the interrupted flag, so after such an
            // interrupt the loop relies on the null check to stop.
            while (!isInterrupted()) {

                try {
                    // Copied to a local so stopReading nulling the field between the check and the
                    // reads below cannot cause a NullPointerException in this pass.
                    SerialPort port = serialPort;
                    if (port == null) {
                        return;
                    }

                    // available() keeps the read from blocking; each chunk is parsed on its own,
                    // so a frame split across two reads is not joined and its pieces usually fail
                    // the prefix or length check, and only a frame at the start of a chunk is
                    // read.
                    int length = port.getInputStream().available();
                    if (length > 0) {
                        byte[] bytes = new byte[length];
                        port.getInputStream().read(bytes);
                        String hexString = bytesToHexString(bytes);
                        parseFrame(hexString);
                    }

                    Thread.sleep(50);

                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Works on hex text, two characters per byte. The weight is taken from characters 4 to 13 by
     * keeping every second character, e.g. "3031323334" gives "01234", which is 1234. A letter in
     * those places makes the BigDecimal constructor throw, and the frame is then dropped.
     */
    public void parseFrame(String frame) {
        // Positions below count hex characters, two per byte: at least 36 characters means 18
        // bytes, the weight is bytes 2 to 6, the unit is byte 7, the status is byte 8 and the tare
        // is bytes 13 to 17.
        if (frame.startsWith("0230")) {
            if (frame.length() >= 36) {
                String currentWeight = frame.substring(4, 14);
                String weight = currentWeight.substring(1, 2) + currentWeight.substring(3, 4)
                        + currentWeight.substring(5, 6) + currentWeight.substring(7, 8) + currentWeight.substring(9, 10);
                if (!StringUtils.isBlank(weight)) {
                    String unitStr = frame.substring(14, 16);
                    // The unit byte must read as hex "4B"; any other unit is logged and the frame
                    // dropped.
                    if (!"4B".equals(unitStr)) {
                        LogUtil2.printLong("RongTaScale....单位错误....." + unitStr);
                        return;
                    }

                    // Index 3 of the eight-character bit string, counted from the most significant
                    // bit, is the 0x10 bit of the status byte; e.g. status "10" gives "00010000"
                    // and passes, while "0F" gives "00001111" and nothing is posted.
                    int STABLE = 3;
                    String weightStr = frame.substring(16, 18);
                    String binString = toBinaryString(weightStr);
                    if (binString.length() == 8 && binString.substring(STABLE, STABLE + 1).equals("1")) {
                        BigDecimal currentWeightDecimal;
                        try {
                            currentWeightDecimal = new BigDecimal(weight);
                        } catch (NumberFormatException e) {
                            LogUtil2.printLong("RongTaScale....重量格式错误....." + weight);
                            return;
                        }
                        // 当前稳定重量与上一次稳定重量相同，则跳过本次结果
                        if (currentWeightDecimal.compareTo(lastStableWeight) == 0) {
                            return;
                        }

                        // 相差不大于阀值则不更新稳定重量
                        if (currentWeightDecimal.subtract(lastStableWeight).abs().compareTo(threshold) <= 0) {
                            return;
                        }

                        // Updated before the tare is parsed; the next frame is compared against
                        // this weight.
                        lastStableWeight = currentWeightDecimal;
                        LogUtil2.printLong("RongTaScale....当前秤已稳定重量=" + currentWeightDecimal);

                        // 取得去皮重量
                        String purePangCurrentWeight = frame.substring(26, 36);
                        String weightPure = purePangCurrentWeight.substring(1, 2) + purePangCurrentWeight.substring(3, 4)
                                + purePangCurrentWeight.substring(5, 6) + purePangCurrentWeight.substring(7, 8) + purePangCurrentWeight.substring(9, 10);
                        LogUtil2.printLong("RongTaScale....去皮重量=" + weightPure);
                        BigDecimal tare = NumberUtil.toBigDecimal(weightPure);
                        // Posts the stored stable weight with the frame's tare; the last argument
                        // is 1 when the tare is non-zero and 0 when it is zero.
                        postWeight(lastStableWeight, tare, tare.signum() == 0 ? 0 : 1);
                    }
                }
            }
        }
    }

    /**
     * Appends four bits per hex character, so the two characters of the status byte give the eight
     * bits tested in parseFrame; text from the read thread is uppercase hex, so each of its
     * characters maps.
     */
    private static String toBinaryString(String Str) {
        String bString = "";
        for (int i = 0; i < Str.length(); i++) {
            bString += hexCharToBits(Str.charAt(i));
        }
        return bString;
    }

    /**
     * Hex Char to Bits(length of four digits). like '1' to "0001"
     *
     * @return corresponding four digits bits
     */
    private static String hexCharToBits(char hexChar) {
        // Only uppercase letters are matched; any other character returns null, which the
        // concatenation in toBinaryString appends as the text "null".
        switch (hexChar) {
            case '0':
                return "0000";
            case '1':
                return "0001";
            case '2':
                return "0010";
            case '3':
                return "0011";
            case '4':
                return "0100";
            case '5':
                return "0101";
            case '6':
                return "0110";
            case '7':
                return "0111";
            case '8':
                return "1000";
            case '9':
                return "1001";
            case 'A':
                return "1010";
            case 'B':
                return "1011";
            case 'C':
                return "1100";
            case 'D':
                return "1101";
            case 'E':
                return "1110";
            case 'F':
                return "1111";

            default:
                return null;
        }
    }

    @Override
    public void stopReading() {
        // Nulled before the interrupt and the close so the read loop exits at its null check and
        // supportsTare and supportsZero return false.
        serialPort = null;
        if (readThread != null) {
            readThread.interrupt();
        }

        if (portOpener != null) {
            portOpener.closePort();
        }
    }

    @Override
    public boolean supportsTare() {
        if (serialPort != null) {
            try {
                // Returns true once the command bytes are written, which does not confirm that the
                // scale performed the tare; with no open port or a write error it returns false.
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
                // Same contract as supportsTare, using zeroCommand.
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
        return 7;
    }
}

/*
 * Reads weight frames from a scale on the configured serial port at 9600 baud and posts each
 * decoded weight through postWeight. startReading opens the port, sends a fixed byte sequence once
 * when scaleType is 4, and starts a daemon FrameReader thread. That thread collects bytes into
 * frameBuffer, and parseFrame decodes and clears it, so the thread and parseFrame share
 * frameBuffer, weightLength, weightMode and netWeight. stopReading sets stopped and closes the
 * streams and port, which ends the reader loop. supportsTare and supportsZero write one-byte
 * commands to the same output stream.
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
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * 顶尖OS2X电子称
 */
public class FrameWeightScale extends ScaleDriver {
    protected SerialPort serialPort;
    private OutputStream outputStream;
    private InputStream inputStream;
    private SerialPortManager portOpener;
    private FrameReader reader;

    /**
     * A 0x01 byte seen at any earlier point, followed by a 0x02 byte, opens a frame; these two
     * bytes become indexes 0 and 1 of frameBuffer.
     */
    private byte frameStart = 0x01;
    private byte frameType = 0x02;
    /**
     * Expected at indexes 13 and 14; parseFrame discards a 16-byte frame whose bytes there differ.
     */
    private byte checkByteA = 0x03;
    private byte checkByteB = 0x04;
    /**
     * The frame being collected, starting with the 0x01 0x02 header; it is decoded only when it
     * holds exactly 16 bytes.
     */
    private ArrayList<Byte> frameBuffer = new ArrayList<>(16);
    private boolean stopped = false;
    private int cursor = -1;
    private byte[] weightBytes = new byte[20];
    /**
     * Set to 0x01 once that byte is seen and never reset, so from then on every 0x02 byte starts a
     * new frame.
     */
    private byte pendingStart = -1;
    private BigDecimal netWeight;
    /**
     * Count of weight characters taken from index 4; parseFrame sets it to 5, 6 or 7 for each
     * frame.
     */
    private int weightLength = 6;
    private int weightMode = 2;

    /**
     * Single-byte commands written unchanged by supportsZero and supportsTare.
     */
    private final byte[] zeroCommand = new byte[]{(byte) 0xFE};
    private final byte[] tareCommand = new byte[]{(byte) 0xFD};


    @Override
    public void startReading() {
        LogUtil2.printLong("顶尖OS2X电子秤");
        // Open failures are only printed; serialPort then keeps its previous value, which is null
        // on the first call.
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

        // Without a port, stopped stays true, no reader starts and the scale_error toast is shown.
        if (serialPort == null) {
            stopped = true;
            PosApplication.getInstance().showResToastShort(R.string.scale_error);
        } else {
            stopped = false;
            inputStream = serialPort.getInputStream();
            outputStream = serialPort.getOutputStream();
            // For scale type 4 a fixed byte sequence is sent once; if the write fails, the failure
            // is printed and reading still starts.
            if (AppSettings.scaleType == 4) {
                try {
                    outputStream.write(new byte[]{0x3C, 0x50, 0x42, 0x3E, 0x09});
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            reader = new FrameReader();
            // A daemon thread, so a reader that was never stopped does not keep the process alive.
            reader.setDaemon(true);
            reader.start();
        }
    }

    /**
     * Decodes the 16-byte frame in frameBuffer and leaves the buffer empty on every path.
     * Positions used: index 3 holds the sign, the weight text starts at index 4, indexes 9 to 11
     * decide its length, 13 and 14 are the trailer and 15 is the status byte.
     */
    private void parseFrame() {
        if (frameBuffer.get(13) != checkByteA || frameBuffer.get(14) != checkByteB) {
            frameBuffer.clear();
            return;
        }

        byte weightStatus1 = frameBuffer.get(9);
        // If byte 9 is a digit, space, comma or dot, the text runs through index 9 (6 characters);
        // otherwise it stops at index 8 (5 characters). A digit at index 10 extends it to 7
        // characters.
        if (weightStatus1 == '.' || weightStatus1 == ' ' || weightStatus1 == ',' || weightStatus1 >= '0' && weightStatus1 <= '9') {
            weightLength = 6;
        } else {
            weightLength = 5;
        }

        // weightMode becomes 1 when a 'G' directly follows the weight text. It becomes 2 when
        // another non-digit follows a 6- or 7-character text. A 5-character text without a 'G'
        // keeps the previous mode.
        if (weightLength == 5 && weightStatus1 == 'G') {
            weightMode = 1;
        }

        if (weightLength == 6) {
            byte weightStatus2 = frameBuffer.get(10);
            if (weightStatus2 >= '0' && weightStatus2 <= '9') {
                weightLength = 7;
            } else if (weightStatus2 == 'G') {
                weightMode = 1;
            } else {
                weightMode = 2;
            }
        }

        if (weightLength == 7) {
            byte weightStatus3 = frameBuffer.get(11);
            if (weightStatus3 == 'G') {
                weightMode = 1;
            } else {
                weightMode = 2;
            }
        }

        // Example: indexes 4 to 9 are " 1,250" and index 10 is 'k'. Byte 9 is '0', so the length
        // is 6. Byte 10 is neither a digit nor 'G', so weightMode is 2 and " 1,250" is copied.
        weightBytes = new byte[weightLength];
        for (int i = 0; i < weightBytes.length; i++) {
            weightBytes[i] = frameBuffer.get(4 + i);
        }

        String weightStr = new String(weightBytes);
        LogUtil2.printLong("XXXXX weightStr = " + weightStr);
        // Commas become dots and spaces are dropped, then only the first dot is kept: " 1,250"
        // becomes "1.250", and "1.2.5" becomes "1.25".
        String replace = weightStr.replace(",", ".");
        String clearWeightStr = replace.replace(" ", "");
        StringBuffer newStrBuffer = new StringBuffer(8);
        char[] charArray = clearWeightStr.toCharArray();
        boolean hasAdd = false;//是否已经添加过小数点
        for (char c : charArray) {
            if (c != '.') {
                newStrBuffer.append(c);
            } else {
                if (!hasAdd) {
                    newStrBuffer.append(c);
                    hasAdd = true;
                }
            }
        }
        clearWeightStr = newStrBuffer.toString();
        LogUtil2.printLong("XXXXX clearWeightStr = " + clearWeightStr);

        // Bit 0x20 of byte 15 marks a stable reading, passed to postWeight as 1; otherwise 0 is
        // passed.
        byte weightStatus5 = frameBuffer.get(15);
        boolean stable = false;
        if ((weightStatus5 & 0x20) == 32) {
            stable = true;
        }

        // Text that BigDecimal rejects, such as an empty string or letters, is printed and nothing
        // is posted; the buffer is still cleared below.
        try {
            BigDecimal getWeight = new BigDecimal(clearWeightStr);
            byte weightStatus6 = frameBuffer.get(3);
            // A '-' at index 3 negates the value, so "1.250" posts -1.250.
            if (weightStatus6 == '-') {
                getWeight = getWeight.negate();
            }
            netWeight = getWeight;

            LogUtil2.printLong("XXXXX getWeight = " + getWeight);
            LogUtil2.printLong("XXXXX netWeight = " + netWeight);

            postWeight(netWeight, null, stable ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        frameBuffer.clear();
    }

    @Override
    public void stopReading() {
        // stopped is set first so the reader leaves its loop at the next check. The reader also
        // returns once it finds inputStream null or its read throws.
        stopped = true;
        frameBuffer.clear();
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                inputStream = null;
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                outputStream = null;
            }
        }

        if (portOpener != null) {
            portOpener.closePort();
        }
    }

    @Override
    public boolean supportsTare() {
        // Writes the tare command and returns whether the write succeeded; returns false when no
        // port or stream is open.
        if (serialPort == null || outputStream == null) {
            return false;
        }

        try {
            outputStream.write(tareCommand);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean supportsZero() {
        // Same as supportsTare, but writes the zero command.
        if (serialPort == null || outputStream == null) {
            return false;
        }

        try {
            outputStream.write(zeroCommand);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int getPrecision() {
        // A fixed value reported to callers; the parsing in this class does not use it.
        return 4;
    }

    /**
     * Reads up to 64 bytes per call and feeds each byte to a small state machine. Bytes are
     * appended only while a frame is open, and a frame reaches parseFrame only when the next
     * header arrives, so each weight is posted one frame late.
     */
    private class FrameReader extends Thread {
        @Override
        public void run() {
            super.run();
            while (!stopped && !isInterrupted()) {
                try {
                    byte[] buffer = new byte[64];

                    if (inputStream == null) {
                        return;
                    }

                    int size = inputStream.read(buffer);
                    if (size > 0) {
                        LogUtil2.printLong("size = " + size);

                        for (int i = 0; i < size; i++) {
                            LogUtil2.printLong("buffer[" + i + "] = " + buffer[i]);
                            // A 0x01 byte is never appended, even inside an open frame. Such a
                            // byte in the data leaves the frame short, so it fails the 16-byte
                            // check.
                            if (buffer[i] == frameStart) {
                                pendingStart = frameStart;
                            } else if (buffer[i] == frameType && pendingStart == frameStart) {
                                // A new header closes the previous frame: exactly 16 bytes are
                                // parsed, any other size is dropped, and the buffer restarts with
                                // 0x01 0x02.
                                if (frameBuffer.size() == 16) {
                                    parseFrame();
                                } else if (frameBuffer.size() > 0) {
                                    frameBuffer.clear();
                                }

                                frameBuffer.add(pendingStart);
                                frameBuffer.add(buffer[i]);
                            } else if (frameBuffer.size() > 0) {
                                frameBuffer.add(buffer[i]);
                            }
                        }
                    }
                } catch (IOException e) {
                    // Any exception ends the thread; reading resumes only through a new call to
                    // startReading.
                    e.printStackTrace();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

}

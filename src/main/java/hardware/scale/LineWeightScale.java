/*
 * Reads a scale on the configured serial port at 9600 baud that sends an LF byte, then a CR, then
 * five weight characters. startReading opens the port and starts a daemon LineReader thread. The
 * thread waits for LF then CR, captures the next five bytes into weightBytes, parses them, divides
 * by NumberUtil.weightDivisor and posts the result with stability 0. stopReading sets stopped and
 * closes the input stream and port, which ends the loop.
 */
package hardware.scale;

import android_serialport_api.SerialPort;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hardware.scale.ScaleDriver;
import cn.valririo.www.hardware.serial.SerialPortManager;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.NumberUtil;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.InvalidParameterException;

/**
 * 大华电子秤
 */
public class LineWeightScale extends ScaleDriver {
    protected SerialPort serialPort;
    private SerialPortManager portOpener;
    private InputStream inputStream;
    private LineReader reader;

    private boolean stopped = false;
    /**
     * -1 while searching for the LF/CR start; 0 to 4 gives the next slot in weightBytes.
     */
    private int cursor = -1;
    private byte[] weightBytes = new byte[5];
    /**
     * Set to 10 by an LF byte and cleared when the CR arrives; bytes in between do not reset it.
     */
    private byte pendingStart = -1;
    private BigDecimal netWeight;

    @Override
    public void startReading() {
        LogUtil2.printLong("大华电子秤");
        try {
            portOpener = new SerialPortManager();
            // Open failures are only printed; serialPort keeps its previous value.
            serialPort = portOpener.openPort(AppSettings.scalePortName, 9600);
        } catch (InvalidParameterException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Without a port, stopped stays true, no reader starts and the scale_error toast is shown.
        if (serialPort == null) {
            stopped = true;
            PosApplication.getInstance().showResToastShort(R.string.scale_error);
        } else {
            stopped = false;
            inputStream = serialPort.getInputStream();

            reader = new LineReader();
            reader.setDaemon(true);
            reader.start();
        }
    }

    @Override
    public void stopReading() {
        // Only the input stream is closed here. The reader ends at its next check of stopped, or
        // when it finds inputStream null or its read throws.
        stopped = true;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                inputStream = null;
            }
        }

        if (portOpener != null) {
            portOpener.closePort();
        }
    }

    @Override
    public int getPrecision() {
        return 0;
    }

    /**
     * Reads up to 64 bytes per call. cursor, pendingStart and weightBytes persist across calls, so
     * a weight split over two reads is still assembled.
     */
    private class LineReader extends Thread {
        @Override
        public void run() {
            super.run();

            while (!stopped && !isInterrupted()) {

                try {
                    byte[] buffer = new byte[64];
                    if (inputStream == null) return;

                    int size = inputStream.read(buffer);
                    if (size > 0) {
                        LogUtil2.printLong("size = " + size);

                        for (int i = 0; i < size; i++) {
                            LogUtil2.printLong("buffer[" + i + "] = " + buffer[i]);

                            if (cursor > -1) {
                                if (cursor < 5) {
                                    weightBytes[cursor] = buffer[i];
                                    if (cursor == 4) {
                                        // A leading space becomes '0' and a comma becomes a dot: "
                                        // 1250" parses as 1250 and "12,50" as 12.50, before the
                                        // division.
                                        if (weightBytes[0] == ' ') {
                                            weightBytes[0] = '0';
                                        }

                                        String weightStr = new String(weightBytes);
                                        LogUtil2.printLong("XXXXX weightStr = " + weightStr);
                                        String clearWeightStr = weightStr.replace(",", ".");

                                        try {
                                            BigDecimal getWeight = new BigDecimal(clearWeightStr);
                                            LogUtil2.printLong("XXXXX getWeight = " + getWeight);
                                            // The quotient is rounded half up to 3 decimal places.
                                            netWeight = getWeight.divide(NumberUtil.weightDivisor, 3, RoundingMode.HALF_UP);
                                            LogUtil2.printLong("XXXXX netWeight = " + netWeight);

                                            postWeight(netWeight, null, 0);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // If the text does not parse, cursor is reset and the
                                            // increment is skipped, so the search for the next
                                            // LF/CR starts again.
                                            cursor = -1;
                                            continue;
                                        }
                                    }

                                    cursor++;
                                }

                                // After the fifth byte the capture ends and the search for the
                                // next start resumes.
                                if (cursor == 5) {
                                    cursor = -1;
                                }
                            } else {
                                if (buffer[i] == 10) {
                                    pendingStart = 10;
                                }

                                // A CR starts a capture only after an LF. Example: LF CR '0' '1'
                                // '2' '5' '0' posts 1250 divided by the divisor.
                                if (buffer[i] == 13 && pendingStart == 10) {
                                    cursor = 0;
                                    pendingStart = -1;
                                }
                            }
                        }

                        LogUtil2.printLong("getBytes = " + new String(buffer, 0, size));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any exception ends the thread; reading resumes only through a new call to
                    // startReading.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            }
        }
    }

}

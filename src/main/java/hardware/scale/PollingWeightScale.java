/*
 * Polls a scale on the configured serial port at 9600 baud by writing one command byte, then reads
 * a reply of seven weight characters followed by a CR. startReading opens the port and starts a
 * daemon PollReader thread. Each pass of its outer loop sends the poll, waits 300 ms and runs an
 * inner read loop until the reply is posted or dropped; then it polls again. The thread runs only
 * while it is the current reader and is neither stopped nor interrupted. Weights are posted as
 * read, with no scaling, and with stability 0.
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

/**
 * 迪宝电子秤
 */
public class PollingWeightScale extends ScaleDriver {
    protected SerialPort serialPort;
    private InputStream inputStream;
    private OutputStream outputStream;
    private SerialPortManager portOpener;
    /**
     * volatile, so an older reader sees a newer reference and leaves its loops.
     */
    private volatile PollReader reader;

    private final byte[] pollCommand = new byte[]{0x24};
    /**
     * volatile, so the reader thread sees the write made by stopReading.
     */
    private volatile boolean stopped = false;
    /**
     * Number of reply bytes received for the current poll; reset to 0 before each inner read loop.
     */
    private int cursor = -1;
    /**
     * The first seven reply bytes, with spaces already replaced by '0'.
     */
    private byte[] weightBytes = new byte[7];
    private byte pendingStart = -1;

    @Override
    public void startReading() {
        LogUtil2.printLong("迪宝电子秤");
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
            outputStream = serialPort.getOutputStream();
            inputStream = serialPort.getInputStream();

            reader = new PollReader();
            reader.setDaemon(true);
            reader.start();
        }
    }

    @Override
    public void stopReading() {
        stopped = true;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                inputStream = null;
            }

            // The output stream is closed only inside the inputStream check, so either both
            // streams are closed or neither is.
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
    public int getPrecision() {
        return 0;
    }

    /**
     * Sends the poll command, then reads until it has an 8-byte reply. A reply that arrives over
     * several reads is assembled in order through cursor.
     */
    private class PollReader extends Thread {
        @Override
        public void run() {
            super.run();

            // The reader == this check lets a newer PollReader from a later startReading take
            // over; the older thread exits at its next check.
            while (!stopped && !isInterrupted() && reader == this) {
                try {
                    if (outputStream == null || inputStream == null) {
                        return;
                    }

                    LogUtil2.printLong("dibao write $");
                    // One poll per outer pass; the 300 ms sleep below gives the scale time to
                    // answer before the first read.
                    outputStream.write(pollCommand);
                    outputStream.flush();
                    LogUtil2.printLong("dibao write $ end");

                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // set once a complete weight line has been reached
                    boolean getAllBuffer = false;
                    cursor = 0;
                    while (!stopped && !isInterrupted() && reader == this) {
                        byte[] buffer = new byte[64];

                        LogUtil2.printLong("dibao read start");
                        int size = inputStream.read(buffer);
                        LogUtil2.printLong("dibao read end, size = " + size);

                        if (size > 0) {
                            LogUtil2.printLong("cursor = " + cursor);
                            LogUtil2.printLong("size = " + size);
                            LogUtil2.printLong("buffer = " + (new String(buffer)));

                            // A read that would take the reply past 8 bytes drops it without
                            // posting, and the next poll starts. For example, a 9-byte read at
                            // cursor 0 is dropped.
                            if (cursor + size > 8) {
                                break;
                            }

                            for (int i = 0; i < size; i++) {
                                LogUtil2.printLong("buffer[" + i + "] = " + buffer[i]);
                                if (cursor < 8) {
                                    // The eighth byte must be CR; the seven stored characters are
                                    // then parsed. " 01.250" is stored as "001.250" and posts
                                    // 1.250, and a comma is read as a dot.
                                    if (cursor == 7 && buffer[i] == 13) {
                                        String weightStr = new String(weightBytes);
                                        LogUtil2.printLong("XXXXX weightStr = " + weightStr);
                                        String clearWeightStr = weightStr.replace(",", ".");
                                        getAllBuffer = true;

                                        try {
                                            BigDecimal getWeight = new BigDecimal(clearWeightStr);
                                            LogUtil2.printLong("XXXXX getWeight = " + getWeight);

                                            postWeight(getWeight, null, 0);
                                            break;
                                        } catch (Exception e) {
                                            // A parse failure still counts as a complete reply,
                                            // because getAllBuffer was already set, so the next
                                            // poll follows.
                                            e.printStackTrace();
                                            break;
                                        }
                                    }

                                    // An eighth byte that is not CR drops the reply; a new poll follows.
                                    if (cursor == 7) {
                                        getAllBuffer = true;
                                        break;
                                    }

                                    // Spaces become '0' before storing, so BigDecimal accepts
                                    // padded text.
                                    if (buffer[i] == 32) {
                                        buffer[i] = 48;
                                    }
                                    weightBytes[cursor] = buffer[i];
                                    cursor++;
                                }
                            }

                            LogUtil2.printLong("getBytes = " + new String(buffer, 0, size));
                            // A reply still short of 8 bytes keeps its cursor and goes on reading.
                            if (getAllBuffer){
                                break;
                            }
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            }

            // Reached only when a loop condition fails; the returns inside the try, for null
            // streams or exceptions, skip this wait.
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}

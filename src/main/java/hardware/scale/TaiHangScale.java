/*
 * Polls a serial scale on the configured port at 19200 baud. A daemon thread sends commandBytes,
 * waits 300 ms, collects replies into an 18-byte frame and posts the weight read from it,
 * repeating until stopped. startReading keeps the port's streams in fields that the thread uses.
 * stopReading sets stopped, closes and nulls those streams and closes the port. The thread also
 * exits when it is no longer the one held in pollThread, so a newer PollThread takes over from an
 * older one.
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

public class TaiHangScale extends ScaleDriver {
    protected SerialPort serialPort;
    private SerialPortManager portOpener;
    private OutputStream outputStream;
    private InputStream inputStream;
    private final byte[] commandBytes = {0x02, (byte) 0x81, 0x30, 0x30, 0x30, 0x03, 0x31, 0x31};

    /**
     * Volatile because stopReading sets it from another thread, while the poll thread checks it
     * before each command and each read.
     */
    private volatile boolean stopped = false;
    private volatile PollThread pollThread;

    /**
     * Write position in frameBuffer; reset to 0 before each poll's reads so bytes from an earlier
     * incomplete reply are overwritten.
     */
    private int cursor = -1;
    private byte[] frameBuffer = new byte[18];
    private byte flag = -1;

    @Override
    public void startReading() {
        LogUtil2.printLong("太航电子秤");

        try {
            portOpener = new SerialPortManager();
            serialPort = portOpener.openPort(AppSettings.scalePortName, 19200);
        } catch (InvalidParameterException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (serialPort == null) {
            stopped = true;
            PosApplication.getInstance().showResToastShort(R.string.scale_error);
        } else {
            stopped = false;
            outputStream = serialPort.getOutputStream();
            inputStream = serialPort.getInputStream();

            pollThread = new PollThread();
            // A daemon thread does not by itself keep the process alive.
            pollThread.setDaemon(true);
            pollThread.start();
        }
    }

    @Override
    public void stopReading() {
        stopped = true;
        // The poll thread returns when it finds these fields null or when a stream call throws.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                inputStream = null;
            }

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

    private class PollThread extends Thread {

        @Override
        public void run() {
            super.run();

            while (true) {
                // The pollThread != this test stops an older thread once startReading has stored a
                // new one.
                if (stopped || isInterrupted() || pollThread != this) {
                    break;
                }

                try {
                    if (outputStream == null || inputStream == null) {
                        return;
                    }
                    System.out.println("TaiHang write CMD_GET");
                    //发送命令0x81
                    outputStream.write(commandBytes);
                    outputStream.flush();
                    System.out.println("TaiHang write CMD_GET end");

                    try {
                        // Gives the scale 300 ms to answer before reading; an interrupt here is
                        // only printed and the poll goes on.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    cursor = 0;
                    while (true) {
                        if (stopped || isInterrupted() || pollThread != this) {
                            break;
                        }

                        byte[] buffer = new byte[64];
                        System.out.println("TaiHang read start");
                        int size = inputStream.read(buffer);
                        System.out.println("TaiHang read end, size = " + size);
                        if (size > 0) {
                            System.out.println("cursor = " + cursor);
                            System.out.println("size = " + size);
                            System.out.println("buffer = " + new String(buffer));
                            // A chunk that would run past 18 bytes drops the whole frame, and the
                            // outer loop sends the command again; e.g. chunks of 10 and 8 bytes
                            // complete a frame, but 10 and 10 do not.
                            if (cursor + size > 18) {
                                break;
                            } else {
                                for (int i = 0; i < size; i++) {
                                    frameBuffer[cursor] = buffer[i];
                                    cursor++;
                                }
                                System.out.println("getBytes = " + new String(buffer, 0, size));
                                if (cursor == 18) {
                                    BigDecimal getWeight = null;
                                    // Bytes 5 to 10 of the frame are read as text; e.g. if they
                                    // read "01.250" the posted weight is 1.250, while text
                                    // BigDecimal cannot parse is printed and the next poll starts.
                                    String weightStr = new String(frameBuffer, 5, 6);
                                    System.out.println("XXXXX weightStr = " + weightStr);
                                    try {
                                        getWeight = new BigDecimal(weightStr);
                                        System.out.println("XXXXX getWeight = " + getWeight);
                                        // No tare comes from this scale, so it is passed as null
                                        // with flag 0.
                                        postWeight(getWeight, null, 0);
                                        break;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // Any exception from the streams ends the thread; nothing here restarts it.
                    e.printStackTrace();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

            // Runs once, after the loop has broken on a stop condition; a return above skips it.
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}

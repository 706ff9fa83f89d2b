/*
 * Drives an LED display over a serial port through a lazily created singleton. getInstance records
 * the port path and, on first use only, creates the instance and opens the port; open errors are
 * shown as a toast posted through the application handler. show turns a command type into a
 * control-character string and writes it to the port. release closes the port and drops the
 * singleton, so the next getInstance builds and opens a fresh one.
 */
package cn.valririo.www.hardware.led;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import android_serialport_api.SerialPort;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.config2.R;
import cn.valririo.www.log.LogUtil2;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 串口LED的操作类，单例
 * 当串口打开失败或断开异常时，该实例会被置空，下次获取实例者需要重新实例化
 */
public class SerialLedDisplay implements LedDisplay {
    /**
     * Static and shared by all callers. It is overwritten on every getInstance call, even when the
     * instance already exists, so a new path only takes effect the next time openPort runs.
     */
    protected static String portPath = "/dev/ttyLedDisplays";
    private static SerialLedDisplay instance;
    private SerialPort serialPort = null;
    private OutputStream outputStream;
    private Context context;

    protected SerialLedDisplay() {
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public synchronized static LedDisplay getInstance(String serialPortPath) {
        portPath = serialPortPath;
        if (instance == null) {
            LogUtil2.printLong("SerialLedDsp getInstance");
            instance = new SerialLedDisplay();

            // openPort clears the static instance when the port can't be used, so this method can
            // return null and callers must check for that.
            instance.init(true);
        }

        return instance;
    }

    public synchronized void openPort() {
        if (serialPort == null) {
            LogUtil2.printLong("SerialLedDsp getSerialPort = " + portPath);
            File ttyS2 = new File(portPath);
            // The port is opened only when the device file exists and is writable. Otherwise
            // serialPort stays null and the else branch below clears the instance.
            if (ttyS2.exists() && ttyS2.canWrite()) {
                LogUtil2.printLong("SerialLedDsp getSerialPort 222");
                try {
                    serialPort = new SerialPort(new File(portPath), 2400, 0);
                } catch (SecurityException e) {
                    // context is always set by init before openPort runs; getString needs it here.
                    showError(context.getString(R.string.led_can_not_connect));
                    e.printStackTrace();
                } catch (IOException e) {
                    showError(context.getString(R.string.led_can_not_connect));
                    e.printStackTrace();
                }

            }
        }

        LogUtil2.printLong("SerialLedDsp mSerialPort = " + serialPort);

        // The stream is fetched only while none is held. Any call where a stream is already held,
        // or where no port is open, takes the else branch and clears the static instance.
        if (outputStream == null && serialPort != null) {
            outputStream = serialPort.getOutputStream();
        } else {
            instance = null;
        }

        LogUtil2.printLong("SerialLedDsp instance = " + instance);
    }

    /**
     * Closes the stream before the port and nulls both fields, so a later openPort starts from
     * scratch.
     */
    public synchronized void closePort() {
        if (serialPort != null) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                outputStream = null;
            }

            try {
                serialPort.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            serialPort = null;
        }
    }

    private synchronized void writeString(String str) {
        System.out.println("FFFFF strWrite = " + str);
        // Output is dropped silently while the port isn't open. getBytes uses the platform default
        // charset.
        if (serialPort != null && outputStream != null) {

            try {
                outputStream.write(str.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void show(String argsType, String argsNum, String light) {
        // Checks the static singleton, not this object, so after release, any old reference to
        // this object writes nothing.
        if (instance == null) {
            return;
        }

        // A type outside the four handled ones, such as "lcd_sell", leaves the buffer empty and
        // writes an empty string.
        StringBuffer buffer = new StringBuffer(10);
        if (argsType.equals("init")) {
            buffer.append((char) 27);
            buffer.append((char) 64);
        } else if (argsType.equals("cls")) {
            buffer.append((char) 12);
        } else if (argsType.equals("num")) {
            buffer.append((char) 27);
            buffer.append((char) 81);
            buffer.append((char) 65);
            buffer.append(argsNum);
            buffer.append((char) 13);
        } else if (argsType.equals("light")) {
            buffer.append((char) 27);
            buffer.append(light);
        }

        writeString(buffer.toString());
    }

    @Override
    public void release() {
        closePort();

        // Clearing the singleton makes the next getInstance create and open a new port.
        instance = null;
    }

    public void init(boolean useLed) {
        context = PosApplication.getInstance();
        openPort();
    }

    /**
     * The toast is posted through the application handler because openPort may run on a background
     * thread.
     */
    protected void showError(final String msg) {
        PosApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                showToast(msg, Toast.LENGTH_LONG);
            }
        });
    }

    protected void showToast(String msg, int dur) {
        if (context != null) {
            Toast toast = new Toast(context);
            @SuppressLint("InflateParams")
            View v = View.inflate(context, R.layout.toast, null);
            ((TextView) v.findViewById(R.id.msg)).setText(msg);
            toast.setView(v);
            toast.setDuration(dur);
            toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}

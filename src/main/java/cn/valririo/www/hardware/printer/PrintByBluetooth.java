/*
 * Drives a receipt printer over a Bluetooth RFCOMM socket that lives in the static field
 * GlobalState.bluetoothSocket, so every instance shares it. connect reads the saved printer
 * address, builds a socket for that device and passes it to a background thread that opens it.
 * getOutputStream then takes the socket's output stream once and caches it for writing.
 * isConnected and prepareConnection both go through ensureOutputStream. close and disconnect
 * release the stream and the socket and clear the shared field, so the next connect builds a fresh
 * socket.
 */
package cn.valririo.www.hardware.printer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.ParcelUuid;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config2.R;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.service.clientdisplay.PrintService;

public class PrintByBluetooth extends PrinterBase {

    /**
     * Display name returned by getName, read once from app resources when the class loads, which
     * needs the PosApplication instance to exist by then.
     */
    private final static String NAME = PosApplication.getInstance().getString(R.string.printer_name_bluetooth);
    private static final int[] deviceClassCodes = new int[]{1664, 7936};
    /**
     * Set in connect and cleared in close; the reflection fallback in connect calls into this
     * device.
     */
    private BluetoothDevice bluetoothDevice;
    private int deviceClass = 0;
    /**
     * Cached stream of the shared socket, reused by getOutputStream until close or a new socket in
     * connect resets it.
     */
    private OutputStream outputStream;

    public PrintByBluetooth() {
        connectionType = 3;
        // Paper width is read once here, so this instance keeps the width that was set when it was
        // built.
        lineWidth = PaperWidth.getPaperWidth();
    }

    @SuppressLint("NewApi")
    @Override
    public boolean connect() {
        // The return value means a socket exists or a connect attempt was started, not that the socket is open.
        // connectInBackground finishes later on its own thread.
        super.connect();

        try {
            LogUtil2.printLong("KKKKKKKK RamStatic.bluetoothSocket  = " + GlobalState.bluetoothSocket);

            if (SettingsStore.isBluetoothPrinterEnabled()) {

                // Only build a new socket when none exists yet
                if (GlobalState.bluetoothSocket == null) {
                    // A cached stream belongs to an earlier socket, so it is closed and dropped;
                    // otherwise getOutputStream would keep returning it for the new socket.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        outputStream = null;
                    }

                    String address = SettingsStore.getBluetoothPrinterAddress();
                    // An empty address means no printer is configured, so connect gives up before
                    // touching the adapter or the shared socket.
                    if (address.equals("")) {
                        return false;
                    }

                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);

                    if (bluetoothDevice == null) {
                        LogUtil2.printLong("KKKKKKKK bondDevice  = null");
                        return false;
                    }

                    if (bluetoothDevice.getBluetoothClass() != null) {
                        deviceClass = bluetoothDevice.getBluetoothClass().getDeviceClass();
                    }

                    // The default UUID stays in use when the device is named "BT Printer", the SDK
                    // is below ICE_CREAM_SANDWICH_MR1, or getUuids gives null or an empty array. A
                    // device advertising two UUIDs connects with the first.
                    UUID uuid = PrintService.DEFAULT_UUID;
                    // Devices other than "BT Printer" connect with the first UUID they advertise
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                            && !"BT Printer".equals(bluetoothDevice.getName())) {
                        ParcelUuid[] parcelUuids = bluetoothDevice.getUuids();
                        LogUtil2.printLong("KKKKKKKK uuids = " + parcelUuids);
                        if (parcelUuids != null && parcelUuids.length > 0) {
                            for (ParcelUuid parcelUuid : parcelUuids) {
                                LogUtil2.printLong("KKKKKKKK parcelUuid = " + parcelUuid);
                            }
                            uuid = parcelUuids[0].getUuid();
                        }
                    }

                    LogUtil2.printLong("KKKKKKKK bondDevice  = " + bluetoothDevice);
                    GlobalState.bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
                    LogUtil2.logError("chl", "RamStatic.bluetoothSocket ==== " + GlobalState.bluetoothSocket);
                    // If socket creation returned null, it is retried up to three times, 200 ms
                    // apart, so at most about 600 ms of extra waiting.
                    for (int i = 3; GlobalState.bluetoothSocket == null && i != 0; i--) {
                        SystemClock.sleep(200);
                        GlobalState.bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
                    }
                    LogUtil2.printLong("KKKKKKKKK bondDevice.getBondState" + bluetoothDevice.getBondState());
                    // Opening an RFCOMM socket blocks, so it runs on its own thread and connect
                    // returns at once.
                    connectInBackground();
                }

                // Also returns true when a socket already existed, in which case no new attempt is
                // made.
                return true;
            }

        } catch (IOException e) {
            // An IOException from createRfcommSocketToServiceRecord lands here.
            e.printStackTrace();
            // Fall back to the hidden createRfcommSocket(int) method on channel 1
            try {
                LogUtil2.printLong("KKKKKKKK bluetoothSocket.connect() 111 start");
                // Any failure of the reflective call clears the shared socket so the next connect
                // starts over. This path still returns false even when it started a connect
                // attempt.
                Method m = bluetoothDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                GlobalState.bluetoothSocket = (BluetoothSocket) m.invoke(bluetoothDevice, 1);
                connectInBackground();
                LogUtil2.printLong("KKKKKKKK bluetoothSocket.connect() 111 end");
            } catch (Exception e2) {
                GlobalState.bluetoothSocket = null;
                e2.printStackTrace();
            }
        }

        // Reached when the Bluetooth printer is disabled in settings or after the IOException
        // path.
        return false;
    }

    /**
     * True only when the shared socket exists and its output stream could be obtained. It does not
     * check whether the socket is connected.
     */
    private boolean ensureOutputStream() {
        if (GlobalState.bluetoothSocket != null) {
            outputStream = getOutputStream();
            if (outputStream != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean prepareConnection() {
        return ensureOutputStream();
    }

    @Override
    public boolean isConnected() {
        BluetoothSocket socket = GlobalState.bluetoothSocket;
        // The null check guards isConnected. The stream is fetched last, only once the socket
        // reports it is connected.
        return socket != null && socket.isConnected() && ensureOutputStream();
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * The stream and the socket are closed in separate try blocks, so a failure on the stream
     * still lets the socket close.
     */
    public void close() {
        LogUtil2.printLong("KKKKKKKKKK PrintByBluetooth close");
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
        }

        try {
            if (GlobalState.bluetoothSocket != null) {
                GlobalState.bluetoothSocket.close();
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
        }

        outputStream = null;
        GlobalState.bluetoothSocket = null;
        bluetoothDevice = null;

        LogUtil2.printLong("KKKKKKKKKK PrintByBluetooth close end");
    }

    @Override
    protected OutputStream getOutputStream() {
        if (GlobalState.bluetoothSocket == null) {
            return null;
        }

        // Returns the cached stream without asking the socket again.
        if (outputStream != null) {
            return outputStream;
        }

        try {
            if (GlobalState.bluetoothSocket != null) {
                outputStream = GlobalState.bluetoothSocket.getOutputStream();
                return outputStream;
            }

            return null;
        } catch (IOException e) {
            e.printStackTrace();
            // Leaves no cached stream, so the next call asks the socket again.
            outputStream = null;
        }
        return null;
    }

    @Override
    protected InputStream getInputStream() {
        // No input stream is offered, so nothing is read back from the printer through this class.
        return null;
    }

    @Override
    public void disconnect() {
        close();
    }

    @Override
    public void reconnect() {
        resetConnection();
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }

    protected void connectInBackground() {
        // The thread keeps the socket it was handed, even if connect or close replaces the shared
        // field meanwhile.
        final BluetoothSocket socket = GlobalState.bluetoothSocket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.connect();
                } catch (Exception e) {
                    LogUtil2.printLong("connect fail");
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException ce) {
                        ce.printStackTrace();
                    }
                    // The shared field is cleared only if it still holds this socket, so a newer
                    // socket set by a later connect is not wiped out.
                    if (GlobalState.bluetoothSocket == socket) {
                        GlobalState.bluetoothSocket = null;
                    }
                    e.printStackTrace();
                }
            }
        }).start();
    }
}

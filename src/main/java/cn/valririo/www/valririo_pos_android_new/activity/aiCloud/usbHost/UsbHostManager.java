/*
 * Keeps one shared link to the compute stick over USB bulk transfers. connect finds the device by
 * vendor and product id, then either asks for permission or opens it and starts a daemon reader
 * thread. That thread reads framed replies and dispatches them to the registered listeners. Every
 * outgoing frame is written by one single-thread executor, so frames go out one after another and
 * never interleave on the OUT endpoint. The volatile flags connected, downloading and cancelled
 * are shared by callers, the sender thread and the reader thread, and close clears the connection
 * and interrupts the reader. File transfers report progress and their result only as DownloadEvent
 * posts on the bus.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud.usbHost;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.AiModelFile;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DownloadEvent;
import cn.valririo.www.util.JsonUtil;

/**
 * 与 USB 计算棒(VID 8711 / PID 24)的连接：识别图片、读取与更新模型文件和识别代码。
 * <p>
 * 计算棒的通信协议不在本代码里，这里用一个简单的帧格式走 USB 批量传输：
 * 每帧 = 4 字节类型 + 4 字节长度(大端) + 数据。
 * 主机发：识别图片(CMD_DETECT，JPEG)、查询模型列表(CMD_MODEL_LIST，1 字节目标：1 模型，2 代码)、
 * 模型文件(CMD_MODEL_FILES)、代码包(CMD_LIB_FILE)。
 * 计算棒回：识别结果(REPLY_RESULT，若干条"4 字节长度 + UTF-8 JSON")、模型列表(REPLY_MODEL_LIST，
 * AiModelFile 的 JSON 数组)、提示(REPLY_MESSAGE)、错误(REPLY_ERROR)。
 * 文件传输进度以 DownloadEvent 发到总线：状态 0 进度，2 模型完成，3 模型失败，4 代码完成，5 代码失败。
 * <p>
 * 各版本界面用的回调方法名不同，接口方法都有空的默认实现，回调时几个名字都会调用。
 */
public class UsbHostManager {

    /** 收银员登录后打开 */
    public static boolean enabled = false;

    public static final int CMD_DETECT = 1;
    /**
     * Same value as CMD_DETECT, so callers using either alias send the same detect frame type.
     */
    public static final int IMAGE_DETECT = CMD_DETECT;
    public static final int TYPE_IMAGE = CMD_DETECT;
    public static final int CMD_MODEL_LIST = 2;
    public static final int CMD_MODEL_FILES = 3;
    public static final int CMD_LIB_FILE = 4;

    /**
     * Reply types have bit 0x80 set, which keeps them apart from the command types 1 to 4.
     */
    public static final int REPLY_RESULT = 0x81;
    public static final int REPLY_MODEL_LIST = 0x82;
    public static final int REPLY_MESSAGE = 0x83;
    public static final int REPLY_ERROR = 0x84;

    public static final int VENDOR_ID = 8711;
    public static final int PRODUCT_ID = 24;
    public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    /**
     * Timeout for every bulkTransfer in both directions; on the read side a timed-out call just
     * loops in readFully.
     */
    private static final int TIMEOUT_MS = 3000;
    /**
     * Payloads are written in 16 KiB pieces with progress after each piece, so a 40 KiB file posts
     * 40, 80 and 100 percent.
     */
    private static final int CHUNK_SIZE = 16 * 1024;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public interface UsbConnectionCallback {
        /** connected：已授权并打开；attached：计算棒已插入 */
        default void onConnectionChanged(boolean connected, boolean attached) {
        }

        /** 插入的 USB 设备厂商号、产品号是否与计算棒一致 */
        default void onUsbStatus(boolean vendorIdMatch, boolean productIdMatch) {
        }
    }

    public interface RecognizeListener {
        default void onRecognized(List<byte[]> results) {
        }

        default void onResult(List<byte[]> results) {
        }

        default void onMessage(String message) {
        }

        default void onError(String message) {
        }
    }

    public interface ModelListener {
        default void onModelFilesReceived(List<AiModelFile> modelFiles) {
        }

        default void onModelFiles(List<AiModelFile> modelFiles) {
        }

        default void onModelListReceived(List<AiModelFile> modelFiles) {
        }

        default void onModelsLoaded(List<AiModelFile> modelFiles) {
        }
    }

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final UsbHostManager instance = new UsbHostManager();

    public static UsbHostManager getInstance() {
        return instance;
    }

    /**
     * One thread for all outgoing frames, so a long file transfer delays any list request queued
     * behind it.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    private UsbConnectionCallback connectionCallback;
    private RecognizeListener recognizeListener;
    private ModelListener modelListener;
    /**
     * Listener for a single downloadModels query; it is cleared after the first model list reply,
     * while modelListener keeps getting every reply.
     */
    private ModelListener pendingModelsListener;

    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointIn;
    private UsbEndpoint endpointOut;
    private Thread readThread;

    /**
     * Read by the reader loop and readFully on each pass; setting it false is what stops them.
     */
    private volatile boolean connected = false;
    private volatile boolean deviceAttached = false;
    /**
     * While true, sendData drops detect frames so they do not queue behind a file transfer.
     */
    private volatile boolean downloading = false;
    /**
     * Checked between chunks only for transfers that report progress.
     */
    private volatile boolean cancelled = false;

    private UsbHostManager() {
    }

    // ---------------------------------------------------------------- 文件

    /** 读出整个文件；文件不存在或读失败返回 null */
    public static byte[] readFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Sizes the buffer to the file length so most files need no growth; 32 bytes is the
            // floor for empty files.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(file.length(), 32));
            byte[] buf = new byte[8192];
            int n;
            // Copies until read returns -1 at end of stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            LogUtil2.logException(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** 要传给计算棒的文件内容 */
    public static byte[] toUsbFile(File file) {
        return readFile(file);
    }

    // ---------------------------------------------------------------- 连接

    private UsbManager usbManager() {
        return (UsbManager) PosApplication.getInstance().getSystemService(Context.USB_SERVICE);
    }

    /**
     * 查找并打开计算棒，结果通过 callback 告知。未授权时申请授权，
     * 授权结果由 UsbStateReceiver 以 DeviceEvent 发出，界面收到后再次调用本方法。
     */
    public synchronized void connect(UsbConnectionCallback callback) {
        this.connectionCallback = callback;

        // Scans every attached device; vendorMatch is set even when the product id differs, so
        // onUsbStatus can tell a wrong device from none. If several devices match both ids, the
        // last one scanned is used.
        UsbManager manager = usbManager();
        UsbDevice stick = null;
        boolean vendorMatch = false;
        if (manager != null && manager.getDeviceList() != null) {
            for (UsbDevice device : manager.getDeviceList().values()) {
                if (device.getVendorId() == VENDOR_ID) {
                    vendorMatch = true;
                    if (device.getProductId() == PRODUCT_ID) {
                        stick = device;
                    }
                }
            }
        }
        deviceAttached = stick != null;

        // Opens only when not already connected, so repeat calls with a new callback just report
        // the current status again.
        if (stick != null && !connected) {
            if (manager.hasPermission(stick)) {
                open(manager, stick);
            } else {
                // The permission reply comes later as an ACTION_USB_PERMISSION broadcast;
                // connected stays false here, so this call reports not connected.
                PendingIntent permissionIntent = PendingIntent.getBroadcast(PosApplication.getInstance(), 0,
                        new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
                manager.requestPermission(stick, permissionIntent);
            }
        }

        // Runs after the open attempt, so the reported connected value shows whether open
        // succeeded in this call.
        notifyConnection(vendorMatch, stick != null);

        // Runs on every call while connected, not only the first, asking for the model list with
        // target 1.
        if (connected) {
            // 连上后先问计算棒当前的模型文件
            writeFrameAsync(CMD_MODEL_LIST, new byte[]{1});
        }
    }

    /**
     * Alias that runs a full connect with the new callback, not just a field assignment.
     */
    public void setConnectionCallback(UsbConnectionCallback callback) {
        connect(callback);
    }

    public void setCallback(UsbConnectionCallback callback) {
        connect(callback);
    }

    private void open(UsbManager manager, UsbDevice device) {
        // Uses only interface 0 and keeps the last bulk IN and last bulk OUT endpoint it finds.
        if (device.getInterfaceCount() == 0) {
            return;
        }
        UsbInterface intf = device.getInterface(0);
        UsbEndpoint in = null;
        UsbEndpoint out = null;
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = ep;
                } else {
                    out = ep;
                }
            }
        }
        UsbDeviceConnection conn = manager.openDevice(device);
        // Both endpoints must exist and the claim must succeed, with force true letting it detach
        // a kernel driver; otherwise the opened connection is closed and no state changes.
        if (conn == null || in == null || out == null || !conn.claimInterface(intf, true)) {
            LogUtil2.printLong("UsbHostManager 计算棒打开失败");
            if (conn != null) {
                conn.close();
            }
            return;
        }
        // Fields are set before connected turns true and the reader starts, so the reader sees a
        // complete connection.
        connection = conn;
        usbInterface = intf;
        endpointIn = in;
        endpointOut = out;
        connected = true;
        // Clears a cancel left over from an earlier transfer.
        cancelled = false;

        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "usb-stick-reader");
        // Daemon, so the reader does not keep the runtime alive on its own.
        readThread.setDaemon(true);
        readThread.start();
        LogUtil2.printLong("UsbHostManager 计算棒已连接");
    }

    private void notifyConnection(boolean vendorMatch, boolean productMatch) {
        // Reads the field once so a concurrent release cannot null it between the check and the
        // two calls.
        UsbConnectionCallback callback = connectionCallback;
        if (callback != null) {
            callback.onConnectionChanged(connected, deviceAttached);
            callback.onUsbStatus(vendorMatch, productMatch);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /** 计算棒拔出时调用 */
    public void setConnected(boolean connected) {
        if (!connected) {
            close();
        }
        // Passing true takes effect only while a connection is open; this method never opens one.
        this.connected = connected && this.connection != null;
    }

    public void setDeviceAttached(boolean attached) {
        deviceAttached = attached;
        if (!attached) {
            close();
        }
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /** 取消正在进行的文件传输 */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setModelListener(ModelListener listener) {
        this.modelListener = listener;
    }

    public void setRecognizeListener(RecognizeListener listener) {
        this.recognizeListener = listener;
    }

    /** 关闭连接并清除监听 */
    public synchronized void release() {
        // Listeners are dropped after close, so replies already in flight are not delivered to the
        // old screens.
        close();
        connectionCallback = null;
        recognizeListener = null;
        modelListener = null;
        pendingModelsListener = null;
    }

    private synchronized void close() {
        // Clearing connected first makes the reader loop and readFully stop at their next check;
        // the interrupt is a second signal.
        connected = false;
        downloading = false;
        if (connection != null) {
            // Exceptions from release or close are logged, and the fields below are cleared
            // regardless.
            try {
                if (usbInterface != null) {
                    connection.releaseInterface(usbInterface);
                }
                connection.close();
            } catch (Exception e) {
                LogUtil2.logException(e);
            }
        }
        connection = null;
        usbInterface = null;
        endpointIn = null;
        endpointOut = null;
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }
    }

    // ---------------------------------------------------------------- 发送

    /** 发送识别图片等数据；正在传输模型时不发 */
    public void sendData(int type, byte[] data) {
        // Silently drops the frame when not connected, when data is null or while a file transfer
        // runs.
        if (!connected || data == null || downloading) {
            return;
        }
        writeFrameAsync(type, data);
    }

    public void send(int type, byte[] data) {
        sendData(type, data);
    }

    /** 查询模型列表(target 1 模型，2 代码)，结果给 listener.onModelsLoaded */
    public void downloadModels(int target, ModelListener listener) {
        // Only one pending listener is kept; a second call before the reply replaces the first,
        // which then never hears back.
        pendingModelsListener = listener;
        writeFrameAsync(CMD_MODEL_LIST, new byte[]{(byte) target});
    }

    /** 把模型描述文件与模型文件传给计算棒 */
    public void sendModelFiles(final byte[] pbtxt, final byte[] rknn) {
        if (pbtxt == null || rknn == null) {
            BusProvider.getInstance().post(new DownloadEvent("模型文件不存在", 3, 0));
            return;
        }
        // Payload layout: 4-byte pbtxt length, pbtxt bytes, 4-byte rknn length, rknn bytes,
        // big-endian; files of 10 and 100 bytes give a 118-byte payload.
        ByteBuffer payload = ByteBuffer.allocate(8 + pbtxt.length + rknn.length);
        payload.putInt(pbtxt.length).put(pbtxt).putInt(rknn.length).put(rknn);
        transferFile(CMD_MODEL_FILES, payload.array(), 2, 3);
    }

    public void transferModelFiles(byte[] pbtxt, byte[] rknn) {
        sendModelFiles(pbtxt, rknn);
    }

    public void installModelAndCode(byte[] pbtxt, byte[] rknn) {
        sendModelFiles(pbtxt, rknn);
    }

    /** 把识别代码包传给计算棒 */
    public void sendLibFile(byte[] zip) {
        if (zip == null) {
            BusProvider.getInstance().post(new DownloadEvent("代码文件不存在", 5, 0));
            return;
        }
        transferFile(CMD_LIB_FILE, zip, 4, 5);
    }

    public void transferLibrary(byte[] zip) {
        sendLibFile(zip);
    }

    public void installPluginZip(byte[] zip) {
        sendLibFile(zip);
    }

    private void transferFile(final int type, final byte[] payload, final int doneStatus, final int failStatus) {
        // Without a connection the failure status is posted at once and nothing is queued.
        if (!connected) {
            BusProvider.getInstance().post(new DownloadEvent("计算棒未连接", failStatus, 0));
            return;
        }
        cancelled = false;
        // Set before queuing so sendData stops immediately; it is cleared on the sender thread
        // after the write, whatever the result.
        downloading = true;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = writeFrame(type, payload, true);
                downloading = false;
                if (ok) {
                    BusProvider.getInstance().post(new DownloadEvent("传输完成", doneStatus, 100));
                } else {
                    // The text says cancelled whenever the flag is set when the write ends,
                    // whichever step actually failed.
                    BusProvider.getInstance().post(new DownloadEvent(cancelled ? "已取消" : "传输失败", failStatus, 0));
                }
            }
        });
    }

    private void writeFrameAsync(final int type, final byte[] data) {
        if (!connected) {
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                writeFrame(type, data, false);
            }
        });
    }

    private boolean writeFrame(int type, byte[] data, boolean reportProgress) {
        UsbDeviceConnection conn = connection;
        UsbEndpoint out = endpointOut;
        if (conn == null || out == null) {
            return false;
        }
        // Header is type then length, both big-endian; a 5-byte detect frame starts 00 00 00 01 00
        // 00 00 05.
        byte[] header = ByteBuffer.allocate(8).putInt(type).putInt(data.length).array();
        if (conn.bulkTransfer(out, header, header.length, TIMEOUT_MS) < 0) {
            return false;
        }
        int offset = 0;
        int lastPercent = -1;
        while (offset < data.length) {
            // Cancel stops only between chunks, after the device has already received the header
            // and every chunk sent so far.
            if (reportProgress && cancelled) {
                return false;
            }
            int len = Math.min(CHUNK_SIZE, data.length - offset);
            byte[] chunk = new byte[len];
            System.arraycopy(data, offset, chunk, 0, len);
            // offset advances by the bytes actually written, so a short write resumes from the
            // first unsent byte.
            int written = conn.bulkTransfer(out, chunk, len, TIMEOUT_MS);
            if (written <= 0) {
                return false;
            }
            offset += written;
            if (reportProgress) {
                // Long arithmetic keeps offset times 100 from overflowing for payloads over about
                // 21 MB; an event is posted only when the whole percent changes.
                int percent = (int) (offset * 100L / data.length);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    BusProvider.getInstance().post(new DownloadEvent("传输模型给计算棒...", 0, percent));
                }
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- 接收

    private boolean readFully(UsbDeviceConnection conn, UsbEndpoint in, byte[] dst) {
        int offset = 0;
        // Read buffer is the endpoint's max packet size, but at least 512 bytes.
        byte[] buf = new byte[Math.max(in.getMaxPacketSize(), 512)];
        while (offset < dst.length) {
            // A timeout or error return just retries, so this blocks until the bytes arrive or the
            // connection is closed.
            if (!connected || Thread.currentThread().isInterrupted()) {
                return false;
            }
            // The request never asks for more than this frame still needs.
            int n = conn.bulkTransfer(in, buf, Math.min(buf.length, dst.length - offset), TIMEOUT_MS);
            if (n > 0) {
                System.arraycopy(buf, 0, dst, offset, n);
                offset += n;
            }
        }
        return true;
    }

    private void readLoop() {
        // Each pass reads one 8-byte header and then exactly length payload bytes; the thread ends
        // when a read is cut off by close.
        while (connected && !Thread.currentThread().isInterrupted()) {
            UsbDeviceConnection conn = connection;
            UsbEndpoint in = endpointIn;
            if (conn == null || in == null) {
                return;
            }
            byte[] header = new byte[8];
            if (!readFully(conn, in, header)) {
                return;
            }
            ByteBuffer hb = ByteBuffer.wrap(header);
            int type = hb.getInt();
            int length = hb.getInt();
            // A negative length skips the frame without reading any payload.
            if (length < 0) {
                continue;
            }
            // A zero length gives an empty payload, and readFully returns at once.
            byte[] payload = new byte[length];
            if (!readFully(conn, in, payload)) {
                return;
            }
            // Exceptions from parsing or listeners are logged so one bad frame does not end the
            // reader.
            try {
                dispatch(type, payload);
            } catch (Exception e) {
                LogUtil2.logException(e);
            }
        }
    }

    /**
     * Runs on the reader thread, so every listener call here happens off the main thread.
     */
    private void dispatch(int type, byte[] payload) {
        switch (type) {
            case REPLY_RESULT: {
                List<byte[]> records = new ArrayList<>();
                ByteBuffer bb = ByteBuffer.wrap(payload);
                // Reads records until fewer than 4 bytes remain or a length does not fit; 00 00 00
                // 02 'ab' 00 00 00 09 'x' yields only 'ab'.
                while (bb.remaining() >= 4) {
                    int len = bb.getInt();
                    if (len < 0 || len > bb.remaining()) {
                        break;
                    }
                    byte[] record = new byte[len];
                    bb.get(record);
                    records.add(record);
                }
                RecognizeListener listener = recognizeListener;
                if (listener != null) {
                    // Both callback names receive the same list instance.
                    listener.onRecognized(records);
                    listener.onResult(records);
                }
                break;
            }
            case REPLY_MODEL_LIST: {
                List<AiModelFile> files = JsonUtil.getInstance().fromJson(new String(payload, UTF_8),
                        new TypeToken<List<AiModelFile>>() {
                        }.getType());
                // A null parse result becomes an empty list, so listeners never receive null.
                if (files == null) {
                    files = new ArrayList<>();
                }
                ModelListener listener = modelListener;
                if (listener != null) {
                    listener.onModelFilesReceived(files);
                    listener.onModelFiles(files);
                    listener.onModelListReceived(files);
                }
                ModelListener pending = pendingModelsListener;
                if (pending != null) {
                    // Cleared before the call, so a listener that calls downloadModels again from
                    // inside keeps its new registration.
                    pendingModelsListener = null;
                    pending.onModelsLoaded(files);
                }
                break;
            }
            case REPLY_MESSAGE: {
                RecognizeListener listener = recognizeListener;
                if (listener != null) {
                    listener.onMessage(new String(payload, UTF_8));
                }
                break;
            }
            case REPLY_ERROR: {
                RecognizeListener listener = recognizeListener;
                if (listener != null) {
                    listener.onError(new String(payload, UTF_8));
                }
                break;
            }
            default:
                LogUtil2.printLong("UsbHostManager unknown reply type " + type);
                break;
        }
    }
}

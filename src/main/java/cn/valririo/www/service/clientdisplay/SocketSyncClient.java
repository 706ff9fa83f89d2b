/*
 * Keeps a long-lived TCP connection to serverHost:serverPort, sends a gzipped, length-prefixed
 * sync request and reads a length-prefixed gzipped reply, then routes it by message type to
 * web-order intake, environment upload or SyncManager. start() runs syncRunnable on a daemon
 * thread and adds a 15-second heartbeat timer; stop() clears isRunning, cancels the timer and
 * closes the connection. The socket, its streams and the closing and reconnecting flags are shared
 * between the sync thread and the timer thread. Any I/O failure ends in reconnect(), which closes
 * everything and retries every 5 seconds until a socket opens or isRunning turns false. Connection
 * state is posted as device 5 events on connect, on disconnect and on each heartbeat tick.
 */
package cn.valririo.www.service.clientdisplay;

import android.content.Context;
import android.text.TextUtils;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.customer.OrderProcessHelper;
import cn.valririo.www.database.SyncLogDao;
import cn.valririo.www.database.SyncRecordDao;
import cn.valririo.www.database.TakeoutOrderDao;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.http.NetUtil;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.SocketSync;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.WebOrderEvent;
import cn.valririo.www.service.sync.SyncManager;
import cn.valririo.www.upload.LogUploader;
import cn.valririo.www.util.ByteUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkSocketOrder;
import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.vo.SdkSyncMsg;
import cn.valririo.www.vo.SdkSyncRecord;
import cn.valririo.www.vo.SdkSyncWrap;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketSyncClient implements Lifecycle {
    public static String serverHost;
    /**
     * Static, so every instance shares these, and they are read at the first connect and on each
     * reconnect.
     */
    public static int serverPort = 9605;

    private Socket socket;
    private SocketSync syncRequest;
    private Context context;
    private OutputStream outputStream;
    /**
     * Set false only by stop(); the sync loop and the reconnect retry loop both end when they see
     * it.
     */
    private boolean isRunning = true;
    /**
     * True from sending a request until its reply header is read; the heartbeat task writes
     * heartbeats only while it is true.
     */
    private boolean waitingSyncBack = true;
    private InputStream inputStream;
    private DataInputStream dataInput;
    /**
     * Updated on send, on receive and after each heartbeat; the timer compares it against a
     * 30-second limit.
     */
    private long lastActiveTime = 0;
    private Timer heartbeatTimer;
    private final Gson gson = JsonUtil.getInstance();
    /**
     * Counts empty reads that come in quick succession; when it reaches 20, the loop throws to
     * force a reconnect.
     */
    private int overflowCount = 0;
    private Thread syncThread;
    /**
     * Time of the previous empty read, or 0 when no run of empty reads is being tracked.
     */
    private long lastEmptyTime = 0;
    private String syncMethod = "acceptNotification";

    public SocketSyncClient(Context context) {
        this.context = context;
        // The method chosen here also decides how dispatchSync parses "Sync" replies: only
        // "acceptNotification" is read as a single SdkSync object.
        syncMethod = AppSettings.enableCashierShift ? "AcceptSimpleNotifications" : "acceptNotification";
        syncRequest = new SocketSync();
        syncRequest.setMethod(syncMethod);
    }

    public SocketSyncClient(Context context, String method) {
        this.context = context;
        // A "queryNotification" method is used for one request only; sendSyncRequest switches it
        // to "acceptNotification" afterwards.
        syncMethod = method;
        syncRequest = new SocketSync();
        syncRequest.setMethod(method);
    }

    @Override
    public void start() {
        LogUtil2.logError("chl", "SyncFunOpt ============ start>>>>>>>>>>>>>>");
        LogUtil2.printLong("XXXX SOCKET_DOMAIN = " + serverHost);
        LogUtil2.printLong("XXXX SOCKET_PORT = " + serverPort);

        syncThread = new Thread(syncRunnable);
        // A daemon thread, so a blocked socket read does not keep the process alive on its own.
        syncThread.setDaemon(true);
        syncThread.start();


        // The first heartbeat tick runs 15 seconds after start.
        startHeartbeat();
    }

    @Override
    public void stop() {
        isRunning = false;
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        // Closing the socket makes a blocked read on the sync thread throw. That thread then
        // enters reconnect(), which returns because isRunning is now false, and the loop ends.
        closeConnection();
        LogUtil2.printLong("SyncFun stop");
    }

    Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            // The first connection is opened on this thread; on failure reconnect() blocks here
            // until a socket opens or the client is stopped.
            if (socket == null) {
                try {
                    socket = new Socket(serverHost, serverPort);

                    //开启TCP keep-alive
                    socket.setKeepAlive(true);
                    //读取超时,读取时会阻塞，超过超时时间将会抛出异常
                    socket.setSoTimeout(60 * 60 * 1000);

                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                    dataInput = new DataInputStream(inputStream);
                    // Reports the new connection (type 1) at once rather than waiting for the next
                    // heartbeat tick.
                    sendNetStatusBroadcast();
                } catch (Exception connException) {
                    LogUtil2.logException(connException);

                    reconnect();
                }
            }


            while (isRunning) {
                LogUtil2.printLong("SyncFun isRunning");
                try {
                    sendSyncRequest();
                    lastActiveTime = System.currentTimeMillis();
                    waitingSyncBack = true;

                    LogUtil2.printLong("DDDDD push data write!");

                    byte[] readInt = new byte[4];
                    // A read can return 1 to 3 bytes, so a partial header is completed with
                    // readFully. A return of -1 at end of stream, or 0, goes to the empty-read
                    // branch below.
                    int readLen = inputStream.read(readInt, 0, 4);
                    if (readLen > 0 && readLen < 4) {
                        dataInput.readFully(readInt, readLen, 4 - readLen);
                        readLen = 4;
                    }
                    lastActiveTime = System.currentTimeMillis();
                    waitingSyncBack = false;


                    LogUtil2.printLong("DDDDD readLen = " + readLen);
                    if (readLen == 4) {
                        overflowCount = 0;

                        // The first 4-byte field counts the second 4-byte field plus the body,
                        // matching the messageGzip.length + 4 that sendSyncRequest writes. For
                        // example, allLen 104 gives a 100-byte gzip body.
                        int allLen = ByteUtils.toInt(readInt);
                        byte[] versionInt = new byte[4];
                        int msgLen = allLen - 4;
                        LogUtil2.printLong("DDDD push msgLength = " + msgLen);
                        int versionLen = 4;
                        int hasver = 0;

                        //取版本号
                        while (versionLen != hasver) {
                            // This loops because a single read may fill fewer than the 4 requested
                            // bytes.
                            hasver += inputStream.read(versionInt, hasver, versionLen - hasver);
                        }

                        // A header-only frame (allLen 4) has no body. continue also skips the
                        // 1-second sleep, so the next request goes out at once.
                        if (msgLen == 0) {
                            continue;
                        }

                        //保护措施不应该超过10M
                        if (msgLen > 1024 * 1024 * 10) {
                            // The body is read off in 8 KiB chunks and thrown away, so the stream
                            // stays aligned on the next frame without allocating the whole body.
                            // For 10,485,761 bytes this is 1280 full chunks and one 1-byte chunk.
                            byte[] discard = new byte[8192];
                            int remaining = msgLen;
                            while (remaining > 0) {
                                int chunk = Math.min(remaining, discard.length);
                                dataInput.readFully(discard, 0, chunk);
                                remaining -= chunk;
                            }
                            continue;
                        }

                        byte[] receicvedBytes = new byte[msgLen];

                        dataInput.readFully(receicvedBytes, 0, msgLen);

                        SdkSyncMsg sdkSyncMsg = NetUtil.unGZipSyncMsg(receicvedBytes);
                        LogUtil2.printLong("DDDD sdkSyncMsg = " + sdkSyncMsg);

                        // 压缩返回的数据处理
                        if (sdkSyncMsg != null && sdkSyncMsg.getStatus().equalsIgnoreCase("success")) {
                            SdkSyncWrap result = sdkSyncMsg.getResult();

                            if (result != null) {
                                //更新下一次的查询时间
                                SettingsStore.saveNextQueryTime(result.getNextQueryTime());

                                if (result.getJson() != null) {
                                    final String messageType = result.getMsgType();

                                    // Every reply that carries JSON is stored in the sync log
                                    // before it is dispatched, whatever its type.
                                    SyncLogDao.getInstance().insert(result);

                                    if (messageType.equals("NewPendingWebOrder")) {
                                        handleNewOrders(result);
                                    } else if (messageType.equals("UploadClientEnv")) {
                                        String reqJson = result.getJson();
                                        if (!StringUtils.isBlank(reqJson)) {
                                            JSONObject reqObj = null;
                                            try {
                                                reqObj = new JSONObject(reqJson);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // A missing "uploadDb" key counts as 0, and unparsable
                                            // JSON leaves reqObj null, so in either case no backup
                                            // runs.
                                            if (reqObj != null && reqObj.optInt("uploadDb", 0) == 1) {
                                                LogUploader.backupDatabase();
                                                LogUploader.backupPreferences();
                                                LogUploader.backupAllFiles();
                                                LogUploader.resumeUploads();
                                            }


                                        }
                                    } else if (messageType.equals("Sync")) {
                                        dispatchSync(result);
                                    }
                                }
                            }

                        }
                    } else {
                        LogUtil2.printLong("DDDDD return null");

                        long now = System.currentTimeMillis();
                        // The counter resets only when an empty read comes 2 seconds or more after
                        // the previous one. Empty reads about 1 second apart, the loop's normal
                        // pace, keep adding, so about 20 in a row trigger the reconnect below.
                        if (lastEmptyTime != 0 && now - lastEmptyTime >= 2000) {
                            //重设溢出计算器
                            overflowCount = 0;
                            lastEmptyTime = 0;
                        } else {
                            //记录溢出值
                            overflowCount++;
                            lastEmptyTime = now;
                        }
                    }
                    LogUtil2.printLong("DDDDD overflowCnt = " + overflowCount);

                    //超出限额的抛出异常以便重连
                    if (overflowCount == 20) {
                        overflowCount = 0;
                        // This is caught by the generic catch below, which sends it to
                        // reconnect().
                        throw new Exception("井喷异常");
                    }

                    //休息1s后继续循环
                    try {
                        // Paces polling at about one request per second after each handled frame
                        // or empty read.
                        Thread.sleep(1000);
                    } catch (InterruptedException intException) {
                        intException.printStackTrace();
                    }
                } catch (SocketException seException) {
                    // Each failure path clears waitingSyncBack so the timer stops writing
                    // heartbeats. reconnect() then blocks this thread until a new socket is open
                    // or the client stops.
                    waitingSyncBack = false;
                    LogUtil2.logException(seException);

                    reconnect();
                } catch (Exception syncException) {
                    waitingSyncBack = false;
                    LogUtil2.logException(syncException);

                    reconnect();
                } catch (OutOfMemoryError oom) {
                    waitingSyncBack = false;
                    LogUtil2.printLong(oom);

                    reconnect();
                }
            }

            // Runs after stop(); the closing flag makes a repeated close return at once.
            closeConnection();

            LogUtil2.printLong("SyncFun stop !!!!");
        }


        private void dispatchSync(SdkSyncWrap result) {
            String jsonStr = result.getJson();
            LogUtil2.printLong("DDDDDD syncStr = " + jsonStr);

            // For "acceptNotification" the JSON is one SdkSync object; for any other method it is
            // an array of SdkSyncRecord.
            if ("acceptNotification".equals(syncRequest.getMethod())) {
                SdkSync sdkSync = gson.fromJson(jsonStr, SdkSync.class);
                SyncManager.getInstance().handleSync(sdkSync, false);
            } else {
                Type type = new TypeToken<List<SdkSyncRecord>>() {
                }.getType();
                List<SdkSyncRecord> sdkSyncRecordList = gson.fromJson(jsonStr, type);

                //记录到本地数据库
                List<SdkSyncRecord> syncRecords = new ArrayList<>(1);
                if (ListUtil.isNotEmpty(sdkSyncRecordList)) {
                    for (SdkSyncRecord sr : sdkSyncRecordList) {
                        sr.setCreateDate(DateUtils.getNowDateTimeString());
                        // Only records whose key is not yet stored are inserted and passed on, so
                        // a pushed record already seen is not queried again.
                        long count = SyncRecordDao.getInstance().query("key=?", new String[]{sr.getKey()}).size();
                        if (count == 0) {
                            syncRecords.add(sr);
                            SyncRecordDao.getInstance().insert(sr);
                        }
                    }
                }

                // Without a post-back key, poll init data is fetched instead. With one, new keys
                // are queried if polling is running; otherwise both pollers are started and
                // syncRecords is not passed on.
                if (TextUtils.isEmpty(SettingsStore.getPostBackKey())) {
                    LogUtil2.logError("chl", "start poll int>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                    SyncManager.getInstance().fetchPollInitData();
                } else {
                    if (SyncManager.getInstance().isPolling()) {
                        SyncManager.getInstance().querySyncByKeys(syncRecords);
                    } else {
                        SyncManager.getInstance().startPolling();
                        SyncManager.getInstance().startConfirmPolling();
                    }
                }
            }
        }

        private void handleNewOrders(SdkSyncWrap result) {
            FileLogger.getInstance().log("接收网单开关：" + SettingsStore.isReceiveWebOrderEnabled());

            // Returns early for these AppSettings.company values ("tyro" only when local backup is
            // on) or when receiving web orders is turned off in settings.
            if ("elc".equals(AppSettings.company)
                    || ("tyro".equals(AppSettings.company) && AppSettings.enableLocalBackup)
                    || "selfhelpH5".equals(AppSettings.company) || !SettingsStore.isReceiveWebOrderEnabled()) {
                return;
            }

            try {
                String jsonStr = result.getJson();
                LogUtil2.logError("syncopt", "jsonStr >>>> " + jsonStr);
                LogUtil2.printLong("DDDD jsonStr = " + jsonStr);
                JSONObject jsonObject = new JSONObject(jsonStr);
                Type listType = new TypeToken<List<SdkSocketOrder>>() {
                }.getType();
                List<SdkSocketOrder> orders = null;
                // Without an "orders" array the list stays null; it is logged as "null" and
                // nothing is processed.
                if (jsonObject.optJSONArray("orders") != null) {
                    orders = gson.fromJson(jsonObject.optJSONArray("orders").toString(), listType);
                }
                FileLogger.getInstance().log("接收到的网单数量：" + (orders == null ? "null" : orders.size()));
                if (orders != null && orders.size() > 0) {
                    //去除重复接单
                    Iterator<SdkSocketOrder> iterator = orders.iterator();
                    TakeoutOrderDao dao = TakeoutOrderDao.getInstance();
                    // Orders whose id already has a TakeoutOrderDao row are removed, so an order
                    // pushed again is not accepted twice.
                    while (iterator.hasNext()) {
                        SdkSocketOrder orderFromServer = iterator.next();
                        List<?> list = dao.queryList("id=?", new String[]{"" + orderFromServer.getId()}, 1);
                        if (list.size() > 0) {
                            iterator.remove();
                        }
                    }
                    FileLogger.getInstance().log("去重之后的网单数量：" + orders.size());
                    if (orders.size() > 0) {
                        List<ProductOrderAndItems> ProductOrderAndItems = OrderProcessHelper.convertSocketOrders(orders);
                        FileLogger.getInstance().log("网单转成ProductOrderAndItems数量： " + (ProductOrderAndItems == null ? "NULL" : ProductOrderAndItems.size()));
                        if (ListUtil.isNotEmpty(ProductOrderAndItems)) {
                            List<ProductOrderAndItems> newPoiList = OrderProcessHelper.processAutoOrders(ProductOrderAndItems, null);
                            // Only a non-empty result from processAutoOrders is hung to tables and
                            // posted as a WebOrderEvent.
                            if (newPoiList.size() > 0) {
                                OrderProcessHelper.hangTableOrders(newPoiList);

                                WebOrderEvent e = new WebOrderEvent();
                                e.setProductOrderAndItems(newPoiList);
                                BusProvider.getInstance().post(e);
                            }
                        }
                    }
                }
            } catch (JsonSyntaxException e) {
                // Only parse errors stop here. Other exceptions reach the run loop's generic catch
                // and cause a reconnect.
                LogUtil2.logException(e);
            } catch (JSONException e) {
                LogUtil2.logException(e);
            }
        }
    };

    //发送同步数据
    private synchronized void sendSyncRequest() throws IOException {
        // synchronized with sendHeartBeat on this object, so a heartbeat's bytes cannot land in
        // the middle of this frame. The datetime and device serial are refreshed on every send.
        syncRequest.getParameter().setDatetime(SettingsStore.getSyncDatetime());
        syncRequest.getParameter().setDeviceSn(KeyboardUtil.getDeviceSn());

        String messageBody = JsonUtil.getInstance().toJson(syncRequest);
        LogUtil2.printLong("DDDDD push messageBody = " + messageBody);

        byte[] messageGzip = NetUtil.gzip(messageBody.getBytes("UTF-8"));

        // Frame layout: a length field equal to gzip size + 4, then a fixed 4-byte field, then the
        // gzip body. The reader side reads the second field into versionInt and does not use it.
        outputStream.write(ByteUtils.getBytes(messageGzip.length + 4));
        outputStream.write(ByteUtils.getBytes(2116028417));
        outputStream.write(messageGzip);
        outputStream.flush();

        //修改Method为acceptNotification
        if (syncMethod.equals("queryNotification")) {
            syncMethod = "acceptNotification";
            syncRequest.setMethod(syncMethod);
        }
    }


    /**
     * Set while closeConnection() runs, so a repeated call returns at once and sendHeartBeat skips
     * writing during the close.
     */
    private boolean closing = false;

    //心跳包
    private synchronized void sendHeartBeat() {
        // Nothing is written while stopped, unconnected, closed or in the middle of a reconnect.
        if (!isRunning || socket == null || socket.isClosed() || reconnecting) {
            return;
        }

        if (closing) {
            return;
        }

        try {
            LogUtil2.printLong("writeHeartBeatData start");
            OutputStream out = socket.getOutputStream();

            // The heartbeat is the bytes of int 0, a frame header with no body.
            out.write(ByteUtils.getBytes(0));
            out.flush();

            LogUtil2.printLong("writeHeartBeatData end");

            lastActiveTime = System.currentTimeMillis();
        } catch (IOException io_exc) {
            LogUtil2.logException(io_exc);

            // The timer thread can also enter reconnect(). The reconnecting flag lets only one
            // caller run the retry loop, and any other caller returns at once.
            reconnect();
        } catch (Exception exception) {
            LogUtil2.logException(exception);

            reconnect();
        }
    }

    //初始化心跳检测
    private void startHeartbeat() {
        LogUtil2.printLong("prepareHeartbeat");

        // A daemon timer, so its thread does not keep the process alive.
        heartbeatTimer = new Timer(true);
        TimerTask heartbeatTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil2.printLong("syncHeartbeat waitingSyncBack = " + waitingSyncBack);

                sendNetStatusBroadcast();
                // A heartbeat is written only when a reply is pending and the last activity was
                // more than 30 seconds ago, for example 31 seconds after a request with no answer.
                // With no reply pending, only the activity time is reset.
                if (System.currentTimeMillis() - lastActiveTime > 30000) {
                    if (waitingSyncBack) {
                        sendHeartBeat();
                    } else {
                        lastActiveTime = System.currentTimeMillis();
                    }
                }
            }
        };

        heartbeatTimer.schedule(heartbeatTask, 15000, 15000);
    }

    /**
     * 与服务器的连接状态作为设备5上报（NetworkUtils.hasOnlineDevice 据此判断能否上传）：连着为 1；
     * 连不上时网络可用为 5（局域网），没有网络为 3（网络异常）。连上、断开时和每次心跳检测时上报。
     */
    private void sendNetStatusBroadcast() {
        DeviceEvent deviceEvent = new DeviceEvent();
        deviceEvent.setDevice(5);
        // The socket check is skipped while reconnecting is set, so an event sent during retries
        // reports 5 or 3, never 1.
        deviceEvent.setType(socket != null && !socket.isClosed() && !reconnecting ? 1 : NetworkUtils.isNetworkAvailable() ? 5 : 3);
        GlobalState.updateDeviceEvent(deviceEvent);
        BusProvider.getInstance().post(deviceEvent);
    }

    private void closeConnection() {
        // The flag makes a second, overlapping call return without touching the streams.
        if (closing) {
            return;
        }

        closing = true;

        // The output stream, data stream and input stream are each closed and nulled, and the
        // socket is closed last. An error closing one does not stop the others.
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException io_exc) {
                io_exc.printStackTrace();
            }

            outputStream = null;
        }

        if (dataInput != null) {
            try {
                dataInput.close();
            } catch (IOException io_exc) {
                io_exc.printStackTrace();
            }

            dataInput = null;
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException io_exc) {
                io_exc.printStackTrace();
            }

            inputStream = null;
        }

        if (socket != null) {
            if (!socket.isClosed()) {
                try {
                    socket.close();
                } catch (IOException io_exc) {
                    io_exc.printStackTrace();
                }
            }

            socket = null;
        }

        // Cleared at the end so a later reconnect can close the connection again.
        closing = false;
    }

    //重连
    private volatile boolean reconnecting = false;
    /**
     * Guards only the test-and-set of reconnecting.
     */
    private final Object reconnectLock = new Object();

    private void reconnect() {
        // The check and the set happen under one lock, so only the first caller enters the retry
        // loop.
        synchronized (reconnectLock) {
            if (reconnecting) {
                return;
            }

            reconnecting = true;
        }

        //先关闭连接
        closeConnection();
        // After the close the socket is null, so this reports 5 or 3 depending on network
        // availability.
        sendNetStatusBroadcast();

        while (isRunning) {
            if (NetworkUtils.isNetworkAvailable()) {
                try {
                    LogUtil2.printLong("DDDDDD reconnect");
                    // Waits 5 seconds before every attempt, including the first.
                    Thread.sleep(5000);

                    socket = new Socket(serverHost, serverPort);
                    socket.setKeepAlive(true);
                    // When the one-hour read timeout expires, the timeout exception is not a
                    // SocketException, so it reaches the sync loop's generic catch and leads back
                    // here.
                    socket.setSoTimeout(60 * 60 * 1000);
                    LogUtil2.printLong("reconnect successfully!");

                    outputStream = socket.getOutputStream();
                    inputStream = socket.getInputStream();
                    dataInput = new DataInputStream(inputStream);
                    // Cleared before the broadcast so the event reports type 1.
                    reconnecting = false;
                    sendNetStatusBroadcast();
                    return;
                } catch (Exception exception) {
                    //继续尝试重连
                    LogUtil2.printLong("reconnect error!");
                    LogUtil2.logException(exception);
                }
            } else {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException intException) {
                    intException.printStackTrace();
                }
            }
        }

        // Reached only when stop() ends the retries.
        reconnecting = false;
    }
}

/*
 * Sends queued display events to a secondary display server over TCP and waits for an
 * acknowledgement for each one. Other classes add events through the static
 * offerClientDisplayEvent, start reads the port and launches a daemon worker thread, and run takes
 * events from the shared queue one at a time. Each event gets a fresh connection, a
 * length-prefixed UTF-8 JSON frame and a readUTF reply that must be "success". A failed exchange
 * keeps the event buffered and retries it until it succeeds or stop clears isRunning, nulls the
 * queue and closes the socket.
 */
package cn.valririo.www.service.clientdisplay;

import android.content.Context;
import android.os.SystemClock;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.util.ByteUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.otto.ClientDisplayEvent;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 副屏提示服务客户端
 */
public class ClientDisplayClient implements Lifecycle, Runnable {

    /**
     * Shared Gson instance that writeShowData uses to turn each event into JSON.
     */
    private final Gson mGson = JsonUtil.getInstance();
    /**
     * Static and filled from settings in the constructor; start validates it and run connects to
     * it for every event.
     */
    public static String socketDomain; //SOCKET服务器端域名
    private int socketPort; //SOCKET服务器端口

    private volatile boolean isRunning = true; //线程是否一直运行
    private OutputStream mOutputStream = null;
    private InputStream mInputStream = null;
    private DataInputStream mDataInputStream = null;
    private Context context;

    //要提示的内容队列
    private static volatile Queue<ClientDisplayEvent> pendingEvents = new ConcurrentLinkedQueue<>();

    /**
     * Only the context and host are taken here; the port is not read until start.
     */
    public ClientDisplayClient(Context context) {
        this.context = context;
        socketDomain = SettingsStore.getClientDisplayHost();
    }

    //供外面类的使用获取待显示信息的接口
    public static void offerClientDisplayEvent(ClientDisplayEvent event) {
        // After stop has nulled the queue, offered events are dropped without error.
        LogUtil2.printLong("TTTTTTTT offerClientDisplayEvent");
        if (pendingEvents != null) {
            pendingEvents.offer(event);
        }
    }

    @Override
    public void start() {
        LogUtil2.printLong("TTTTTTTT ClientDisplayClientFun, SOCKET_DOMAIN = " + socketDomain);

        // The host must be non-null, non-empty and accepted by KeyboardUtil.isValidHost; otherwise
        // no thread starts and isRunning is cleared.
        if (socketDomain != null && !socketDomain.equals("") && KeyboardUtil.isValidHost(socketDomain)) {
            LogUtil2.printLong("TTTTTTTT ClientDisplayClientFun start");

            // A new queue is created on every start, so events offered before start are discarded.
            pendingEvents = new ConcurrentLinkedQueue<>();

            String tempPort = SettingsStore.getClientDisplayPort();
            // A blank setting falls back to 9602; a non-numeric value makes Integer.parseInt throw
            // out of start before the thread is created.
            if (StringUtils.isBlank(tempPort)) {
                tempPort = "9602";
            }
            socketPort = Integer.parseInt(tempPort);
            LogUtil2.printLong("TTTTTTTT ClientDisplayClientFun, SOCKET_PORT = " + socketPort);

            //启动线程
            Thread t = new Thread(this);
            // As a daemon, the worker does not keep the JVM alive on its own.
            t.setDaemon(true);
            t.start();
        } else {
            isRunning = false; //未设置有效域名，停止运行
        }
    }

    @Override
    public void stop() {
        // Closing the socket from this thread makes a blocked connect or read in the worker throw,
        // so the worker can notice that isRunning is false.
        pendingEvents = null;
        isRunning = false;
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) {
                LogUtil2.logException(e);
            }
        }
    }

    private Socket socket;

    private synchronized void writeShowData(ClientDisplayEvent event) throws IOException {
        LogUtil2.printLong("ClientDisplayClientFun writeShowData socket isClosed = " +
                socket.isClosed() + ", isConnected = " + socket.isConnected() + ", isOutputShutdown = " + socket.isOutputShutdown());
        // If the socket is unusable, this only logs and returns without throwing.
        if (!socket.isClosed() && socket.isConnected() && !socket.isOutputShutdown()) {
            mOutputStream = socket.getOutputStream();
            String showData = mGson.toJson(event);
            LogUtil2.printLong("ClientDisplayClientFun writeShowData = " + showData);
            byte[] buf = showData.getBytes("UTF-8");
            // 先写长度，再写内容
            mOutputStream.write(ByteUtils.getBytes(buf.length));
            mOutputStream.write(buf);
            mOutputStream.flush(); //发送出去
            LogUtil2.printLong("ClientDisplayClientFun writeShowData write!");
        } else {
            LogUtil2.printLong("ClientDisplayClientFun writeShowData error");
        }
    }

    /**
     * readUTF expects a two-byte length followed by modified UTF-8; any reply other than "success"
     * throws, and because of the 10-second SoTimeout a silent peer also throws, which leaves the
     * event buffered in run.
     */
    private void readAckData() throws IOException {
        LogUtil2.printLong("readAckData start");
        if (!socket.isClosed() && socket.isConnected() && !socket.isOutputShutdown()) {
            mInputStream = socket.getInputStream();
            mDataInputStream = new DataInputStream(mInputStream);
            String ackData = mDataInputStream.readUTF(); //读取反馈的数据
            LogUtil2.printLong("ackData = " + ackData);
            if (!ackData.equals("success")) {
                throw new SocketException("反馈数据出错！");
            }
            LogUtil2.printLong("readAckData ok");
        }
    }

    @Override
    public void run() {
        /*
         * 用一个buff一直把内容发送出去，以保证数据实时性
         */
        ClientDisplayEvent buffClientDisplayEvent = null;
        //为true时从队列取下一条
        boolean needQueue = true;

        while (isRunning) {
            // A local copy is taken because stop can set the field to null between the null check
            // and the isEmpty or poll calls.
            Queue<ClientDisplayEvent> events = pendingEvents;
            // The body runs when a buffered event is waiting to be resent or when the queue has
            // items.
            if (events != null && ((!needQueue && buffClientDisplayEvent != null) || !events.isEmpty())) {
                // needQueue stays false after a failed send, so the buffered event is resent on
                // the next pass, even when the queue is empty.
                if (needQueue) {
                    buffClientDisplayEvent = events.poll();
                    LogUtil2.printLong("TTTTTTTT clientDisplayEvents.poll");
                    needQueue = false;
                }

                if (buffClientDisplayEvent != null) {
                    try {
                        // Every event uses its own connection, so the previous socket is closed
                        // first.
                        if (socket != null) {
                            socket.close();
                        }
                        int reTry = 5;
                        while (reTry > 0) {
                            socket = new Socket();
                            if (socket != null) {
                                break;
                            }

                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            --reTry;
                        }

                        if (socket == null) {
                            throw new SocketException("本机连接出错");
                        }

                        SocketAddress socketAddress = new InetSocketAddress(socketDomain, socketPort);
                        // The connect may wait up to 10 s, SoTimeout bounds the acknowledgement
                        // read, and TcpNoDelay sends the small frame without delay.
                        socket.connect(socketAddress, 10000);
                        socket.setSoTimeout(10000);
                        socket.setTcpNoDelay(true);
                        mOutputStream = socket.getOutputStream();
                        mInputStream = socket.getInputStream();
                        mDataInputStream = new DataInputStream(mInputStream);

                        /* 向屏显端发送数据 */
                        writeShowData(buffClientDisplayEvent);
                        LogUtil2.printLong("TTTTTTTT writeShowData end");

                        /* 读取屏显端反馈的数据 */
                        readAckData();
                        LogUtil2.printLong("TTTTTTTT readAckData end");

                        // This is reached only after a "success" ack; any exception skips it, so
                        // the same event is retried on the next pass.
                        needQueue = true;

                    } catch (SocketException e) {
                        LogUtil2.logException(e);
                    } catch (Exception e) {
                        LogUtil2.logException(e);
                    } catch (OutOfMemoryError e) {
                        LogUtil2.printLong(e);
                    }
                    // Paces attempts, so a server that keeps failing is retried about every 100 ms
                    // plus the connect time.
                    SystemClock.sleep(100);
                }
            } else {
                SystemClock.sleep(100);
            }
        }

        //断开连接
        try {
            // Runs once the loop ends; the streams belong to the last socket that was opened.
            if (mOutputStream != null) {
                mOutputStream.close();
            }
            if (mInputStream != null) {
                mInputStream.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            LogUtil2.logException(e);
        }
    }
}

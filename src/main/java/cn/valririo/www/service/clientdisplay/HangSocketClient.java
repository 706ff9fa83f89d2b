/*
 * Sends queued hang jobs to a host over TCP, one short connection per job, and reports each
 * outcome as a HangEvent on the event bus. Callers add jobs with the static enqueue. start reads
 * the host and port from SettingsStore and, when a host is set, launches a daemon thread that runs
 * run(), polling the shared static queue under the class lock. sendJob writes a length-prefixed
 * UTF-8 JSON request, reads a length-prefixed JSON reply and posts events through the three post
 * helpers. For an accepted hang or add-hang order it also queues a receipt print. stop ends the
 * loop and closes the open socket.
 */
package cn.valririo.www.service.clientdisplay;

import android.content.Context;

import cn.valririo.www.cart.SalesSession;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.CashierDao;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.receipt.ReceiptJob;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.HangJob;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.SocketHangOrder;
import cn.valririo.www.mo.SocketHangReceiptRespond;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.ByteUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkTicket;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挂单service服务发送socket
 *
 */
public class HangSocketClient implements Lifecycle, Runnable {
    private int port;
    private static String hostIp;
    /**
     * Volatile because stop() clears it from another thread while run() loops on it.
     */
    private volatile boolean isRunning = true;
    private final Gson GSON = JsonUtil.getInstance();
    /**
     * Volatile so stop() on another thread sees the connection sendJob has currently open and can
     * shut it down.
     */
    volatile Socket socket = null;
    private Type type = new TypeToken<List<SocketHangOrder>>() {
    }.getType();
    private OutputStream outputStream = null;
    private DataOutputStream dataOutput = null;
    private InputStream inputStream = null;
    private DataInputStream dataInput = null;
    private Context context;
    /**
     * Resolved once in the constructor so the worker thread never needs the Context to pick an
     * error text.
     */
    private final String connectErrorMsg, timeoutErrorMsg, returnErrorMsg, dataErrorMsg, otherErrorMsg, handlerOkMsg;

    /**
     * Static, so it is shared by every instance and kept across stop/start. Every access except
     * run's isEmpty check holds the HangSocketClient.class lock, which is the same monitor that
     * static synchronized enqueue uses.
     */
    private static Queue<HangJob> jobQueue = new ArrayDeque<>();

    public HangSocketClient(Context context) {
        this.context = context;

        connectErrorMsg = context.getString(cn.valririo.www.config2.R.string.hang_connect_error);
        timeoutErrorMsg = context.getString(cn.valririo.www.config2.R.string.hang_timeout_error);
        returnErrorMsg = context.getString(cn.valririo.www.config2.R.string.hang_return_error);
        dataErrorMsg = context.getString(cn.valririo.www.config2.R.string.hang_data_error);
        otherErrorMsg = context.getString(cn.valririo.www.config2.R.string.hang_other_error);
        handlerOkMsg = context.getString(cn.valririo.www.config2.R.string.hang_handler_ok);
    }

    /**
     * A job that equals one already waiting is skipped, so a repeated request is sent only once
     * while it is still queued.
     */
    public static synchronized void enqueue(HangJob job) {
        if (!jobQueue.contains(job)) {
            LogUtil2.printLong("GGGGG offer");
            LogUtil2.printLong("GGGGGG hostIp = " + hostIp);
            jobQueue.offer(job);
        }
    }

    @Override
    public void run() {
        HangJob job;
        // Jobs are handled one at a time, in FIFO order. When the queue is empty the loop sleeps
        // 50 ms before it checks again. After stop() clears isRunning, the loop ends once the
        // current job is finished.
        while (isRunning) {
            if (!jobQueue.isEmpty()) {
                synchronized (HangSocketClient.class) {
                    job = jobQueue.poll();
                }
                if (job != null) {
                    // Whatever sendJob returns, the job is not put back, so a failed job is only
                    // reported through its event and not retried.
                    if (sendJob(hostIp, port, job)) {
                        synchronized (HangSocketClient.class) {
                            jobQueue.remove(job);
                        }
                    } else {
                        synchronized (HangSocketClient.class) {
                            jobQueue.remove(job);
                        }
                    }
                }
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    LogUtil2.logException(e);
                }
            }
        }
    }

    @Override
    public void start() {
        isRunning = true;

        // hostIp is static and run() reads it for every job, so the last start() call decides the
        // target for all instances.
        hostIp = SettingsStore.getHangHostIp();
        String portStr = SettingsStore.getHangPort();
        // An empty port setting falls back to 9315. A non-numeric value makes parseInt throw, and
        // then no thread is started.
        if (!portStr.equals("")) {
            port = Integer.parseInt(portStr);
        } else {
            port = 9315;
        }

        // With no host set, no thread starts and enqueued jobs stay in the queue. Each call with a
        // host set starts another polling thread.
        if (hostIp != null && !hostIp.equals("")) {
            Thread thread = new Thread(this);
            thread.setDaemon(true);
            thread.start();
        }
    }

    @Override
    public void stop() {
        isRunning = false;

        // Copies the volatile field once, so the null and closed checks and the shutdown calls all
        // act on the same socket even if sendJob replaces the field meanwhile. Closing it makes a
        // blocked connect or read on the worker thread throw, and sendJob then reports that as a
        // connection error.
        Socket s = socket;
        if (s != null && !s.isClosed()) {
            try {
                s.shutdownInput();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                s.shutdownOutput();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                s.close();
            } catch (IOException e) {
                LogUtil2.logException(e);
            }
        }
    }

    /**
     * 关闭输入输出流
     */
    private void closeStreams() {
        // Closes the data wrappers before their raw streams, then the socket. Each field is set to
        // null so a later cleanup skips it.
        if (dataInput != null) {
            try {
                dataInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            dataInput = null;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            inputStream = null;
        }
        if (dataOutput != null) {
            try {
                dataOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            dataOutput = null;
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }

    private boolean sendJob(String hostIp, int port, HangJob job) {
        try {
            // Drops any connection left from an earlier job before a new one is opened.
            closeStreams();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A halt job sends nothing and counts as handled.
        if (job.getType() == HangJob.S_HALT) {
            return true;
        }

        try {
            LogUtil2.printLong("KKKKK hostIp = " + hostIp + ", port = " + port);

            int c = 5;//循环次数
            while (c > 0) {
                socket = new Socket();
                if (socket == null) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
                c--;
            }

            if (socket == null) {
                throw new SocketException("\u672c\u673a\u8fde\u63a5\u51fa\u9519");
            }
            InetSocketAddress isa = new InetSocketAddress(hostIp, port);
            // Both the connect and every later read give up after 10 s. A read timeout becomes
            // SocketTimeoutException and is reported with timeoutErrorMsg.
            socket.connect(isa, 10000);    //设置超时10秒
            socket.setSoTimeout(10000);

            outputStream = socket.getOutputStream();    //向服务器发送信息
            dataOutput = new DataOutputStream(outputStream);

            inputStream = socket.getInputStream();  //接收服务器信息
            dataInput = new DataInputStream(inputStream);
            String writeData = GSON.toJson(job);
            LogUtil2.printLong("writeData = " + writeData);
            byte[] data = writeData.getBytes("UTF-8");
            // Frame is a length prefix from ByteUtils.getBytes followed by the payload. For
            // example, the JSON {} is 2 UTF-8 bytes, so the prefix encodes 2 and then the 2 bytes
            // follow.
            dataOutput.write(ByteUtils.getBytes(data.length));//先写长度
            dataOutput.write(data);// 写buffer的内容
            dataOutput.flush(); // 确保数据都输出

//发送完暂停一下再接收服务器信息
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtil2.printLong("writeData OK");
//接收服务器信息
            byte[] messageLenAddress = new byte[4];
            // Reads until 4 bytes arrive. Fewer than 4 bytes at end of stream, or -1, skips the
            // reply and posts dataErrorMsg.
            int len = dataInput.read(messageLenAddress, 0, 4);
            while (len > 0 && len < 4) {
                int n = dataInput.read(messageLenAddress, len, 4 - len);
                if (n < 0) {
                    break;
                }
                len += n;
            }
            LogUtil2.printLong("len = " + len);
            for (int i = 0; i < len; i++) {
                LogUtil2.printLong(messageLenAddress[i]);
            }

            if (len == 4) {
                LogUtil2.printLong("ClientFun messageLenAddress = " + messageLenAddress);
                // The reply uses the same framing. A declared length of 0 or below logs and
                // returns false without posting any event.
                int dataLength = ByteUtils.bytesToInt(messageLenAddress);
                LogUtil2.printLong("ClientFun dataLength = " + dataLength);

                if (dataLength > 0) {
                    byte[] recBytes = readBytes(dataInput, dataLength);

                    // The reply bytes are decoded with the platform default charset.
                    String respond = new String(recBytes);
                    LogUtil2.printLong("respond1 = " + respond);
                    JSONObject object = new JSONObject(respond);
                    SocketHangReceiptRespond socketHangReceiptRespond;
                    // A reply without a status field throws an Exception with returnErrorMsg. The
                    // generic catch below posts otherErrorMsg, so returnErrorMsg appears only in
                    // the log.
                    if (object.has("status")) {
                        socketHangReceiptRespond = GSON.fromJson(respond, SocketHangReceiptRespond.class);
                        if (object.optString("status").equals("success")) {
                            int versionType = job.getVersionType();
                            // Serving and change-product replies go out as receipt events with
                            // sameId 0. Exchange-table replies go out as result 112233 with no
                            // further checks.
                            if (job.getType() == HangJob.S_SERVING) {
                                postReceiptEvent(socketHangReceiptRespond, 0);
                            } else if (job.getType() == HangJob.S_CHANGE_PRODUCT) {
                                postReceiptEvent(socketHangReceiptRespond, 0);
                            } else if (job.getType() == HangJob.S_EX_TABLE) {
                                postRespondEvent(112233, socketHangReceiptRespond);
                            } else {
                                // Keeps sameIdMap non-null and forces the type to the job's own
                                // type, so the event and ManagerHangReceipt see the type that was
                                // sent.
                                if (socketHangReceiptRespond.getSameIdMap() == null) {
                                    socketHangReceiptRespond.setSameIdMap(new HashMap<>());
                                }

                                if (job.getType() != socketHangReceiptRespond.getType()) {
                                    socketHangReceiptRespond.setType(job.getType());
                                }

                                // Only a reply for the logged-in account is accepted. Status is
                                // already success on this branch, so the ternary yields 112233.
                                if (socketHangReceiptRespond.getAccount().equalsIgnoreCase(GlobalState.valririoAccount.getAccount())) {
                                    postRespondEvent(socketHangReceiptRespond.getStatus().equals("success") ? 112233 : 112255, socketHangReceiptRespond);

                                    //挂单打印
                                    if (job.getType() == HangJob.S_HANG_ORDER || job.getType() == HangJob.S_ADD_HANG_ORDER) {
                                        // Builds the printed ticket from the order in the job,
                                        // while total, tax fee, service fee, guider, reward points
                                        // and the result passed to ReceiptJob come from the
                                        // current selling session. The cashier is the one whose
                                        // uid matches the order's cashier, or the logged-in
                                        // cashier if none matches.
                                        SocketHangOrder order = ((HangTicket) job).getSdkSocketOrder();
                                        SalesSession salesSession = GlobalState.checkoutContext.sellingData;
                                        SdkTicket sdkTicket = new SdkTicket(order.getUid());
                                        sdkTicket.setDatetime(order.getDatetime());
                                        SdkCashier cashier = GlobalState.cashierData.getLoginCashier();
                                        List<SdkCashier> cashiers = CashierDao.getInstance().query("uid=?", new String[]{order.getCashierUid() + ""});
                                        sdkTicket.setSdkCashier(cashiers != null && cashiers.size() > 0 ? cashiers.get(0) : cashier);
                                        sdkTicket.setSdkCustomer(order.getSdkCustomer());
                                        sdkTicket.setTotalAmount(salesSession.amount);
                                        sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.HANG.getSdkTicketDeliveryType());
                                        sdkTicket.setPeopleNum(order.getCount());
                                        sdkTicket.setTaxFee(salesSession.discountResult.getTaxFee());
                                        sdkTicket.setServiceFee(salesSession.discountResult.getServiceFee());
                                        BigDecimal discount = ((HangTicket) job).getSdkSocketOrder().getDiscount();
                                        sdkTicket.setDiscount(discount == null ? NumberUtil.DEFAULT_DISCOUNT : discount);

                                        Ticket ticket = new Ticket(sdkTicket, null, null, null, null, 0, 0);
                                        ticket.setSdkRestaurantTables(order.getSdkRestaurantTables());
                                        ticket.setMarkNO(order.getMarkNO());
                                        ticket.setSameId(order.getSameId());
                                        ticket.setRemark(order.getRemark());
                                        ticket.setSdkGuider(salesSession.guider);
                                        ticket.setCustomerRewardPoint(salesSession.discountResult.getCustomerRewardPoint());

                                        //开始打印流程
                                        ReceiptJob receiptJob = new ReceiptJob(ticket, salesSession.resultPlus);
                                        PrintService.getInstance().addJob(receiptJob);
                                    }
                                } else {
                                    // A reply for another account is posted as 112255. The return
                                    // value is true only when its message is exactly "repeat".
                                    postRespondEvent(112255, socketHangReceiptRespond);
                                    boolean repeat = socketHangReceiptRespond.getMessage().equals("repeat");
                                    return repeat;
                                }
                            }
                            // Every accepted success reply returns true, whether or not a print
                            // was queued.
                            return true;
                        } else {
                            socketHangReceiptRespond = GSON.fromJson(respond, SocketHangReceiptRespond.class);
                            if (socketHangReceiptRespond.getSameIdMap() == null) {
                                socketHangReceiptRespond.setSameIdMap(new HashMap<>());
                            }

                            if (job.getType() != socketHangReceiptRespond.getType()) {
                                socketHangReceiptRespond.setType(job.getType());
                            }

                            if (job.getType() == HangJob.S_SERVING) {
                                int versionType = job.getVersionType();

                                // For serving jobs, errorCode 1001 still posts result 112255, but
                                // it carries the handlerOkMsg text instead of the server message.
                                if (object.has("errorCode") && object.optInt("errorCode") == 1001) {
                                    postHangEvent(job.getType(), 112255, versionType, handlerOkMsg);
                                } else {
                                    postHangEvent(job.getType(), 112255, versionType, socketHangReceiptRespond.getMessage());
                                }
                            } else {
                                postRespondEvent(112255, socketHangReceiptRespond);
                                // Type was just set to the job's type, so this check looks at the
                                // job type. Other failures fall through and return false.
                                if (socketHangReceiptRespond.getType() == 0) {
                                    boolean repeat = socketHangReceiptRespond.getMessage().equals("repeat");
                                    return repeat;
                                }
                            }
                        }
                    } else {
                        throw new Exception(returnErrorMsg);
                    }

                } else {
                    LogUtil2.printLong("writeData OK 22222");
                }

            } else {
                // Reached when the stream ends before 4 prefix bytes arrive.
                postHangEvent(job.getType(), 112255, job.getVersionType(), dataErrorMsg);
            }
        } catch (UnknownHostException e) {
            LogUtil2.logException(e);
            postHangEvent(job.getType(), 112255, job.getVersionType(), connectErrorMsg);
        } catch (SocketTimeoutException e) {
            LogUtil2.logException(e);
            postHangEvent(job.getType(), 112255, job.getVersionType(), timeoutErrorMsg);
        } catch (SocketException e) {
            LogUtil2.logException(e);
            postHangEvent(job.getType(), 112255, job.getVersionType(), connectErrorMsg);
        } catch (IOException e) {
            LogUtil2.logException(e);
            postHangEvent(job.getType(), 112255, job.getVersionType(), connectErrorMsg);
        } catch (JSONException e) {
            LogUtil2.logException(e);
            postHangEvent(job.getType(), 112255, job.getVersionType(), dataErrorMsg);
        } catch (JsonParseException e) {
            LogUtil2.logException(e);
            postHangEvent(job.getType(), 112255, job.getVersionType(), dataErrorMsg);
        } catch (Exception e) {
            LogUtil2.logException(e);
            postHangEvent(job.getType(), 112255, job.getVersionType(), otherErrorMsg);
        } finally {
            // Runs after every path, including the early returns, so each job's connection is
            // fully closed before the next job starts.
            LogUtil2.printLong("writeData finally");
            if (dataInput != null) {
                try {
                    dataInput.close();
                } catch (IOException e) {
                    LogUtil2.logException(e);
                }
                dataInput = null;
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtil2.logException(e);
                }
                inputStream = null;
            }
            if (dataOutput != null) {
                try {
                    dataOutput.close();
                } catch (IOException e) {
                    LogUtil2.logException(e);
                }
                dataOutput = null;
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LogUtil2.logException(e);
                }
                outputStream = null;
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    LogUtil2.logException(e);
                }
                socket = null;
            }
        }
        return false;
    }

    /**
     * Loops until exactly length bytes are read, in chunks of at most 8192. For example, length
     * 10000 takes one read of up to 8192 bytes, then reads for the remaining 1808. A stream that
     * ends early throws EOFException. The buffer starts at min(length, 8192) so small replies do
     * not allocate 8 KB.
     */
    private static byte[] readBytes(InputStream in, int length) throws IOException {
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buffer.length));
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Posts an event with no reply data. It is used for transport errors and for serving failures,
     * so it carries no mark number.
     */
    private void postHangEvent(int type, int result, int versionType, String message) {
        HangEvent hangEvent = new HangEvent();
        hangEvent.setType(type);
        hangEvent.setResult(result);
        hangEvent.setVersionType(versionType);
        hangEvent.setMsg(message);

        BusProvider.getInstance().post(hangEvent);
    }

    private void postRespondEvent(int result, SocketHangReceiptRespond respond) {
        int type = respond.getType();
        // Fetch-order replies and any 112255 result are applied to ManagerHangReceipt before the
        // event is posted, so subscribers see the updated hang data.
        if (type == HangJob.S_FETCH_ORDER || result == 112255) {
            ManagerHangReceipt.applyHangRespond(respond);
        }

        HangEvent hangEvent = new HangEvent();
        hangEvent.setType(type);
        hangEvent.setResult(result);
        hangEvent.setVersionType(respond.getVersionType());
        hangEvent.setMsg(respond.getMessage());
        hangEvent.setMarkNO(respond.getMarkNO());

        BusProvider.getInstance().post(hangEvent);
    }

    private void postReceiptEvent(SocketHangReceiptRespond receiptRespond, long sameId) {
        int type = receiptRespond.getType();
        // The result is derived from the reply's own status, with 112233 when it is "success" and
        // 112255 otherwise.
        int result = receiptRespond.getStatus().equals("success") ? 112233 : 112255;

        HangEvent hangEvent = new HangEvent();
        hangEvent.setType(type);
        hangEvent.setResult(result);
        hangEvent.setVersionType(receiptRespond.getVersionType());
        hangEvent.setMsg(receiptRespond.getMessage());
        hangEvent.setMarkNO(receiptRespond.getMarkNO());
        // Types 3 and 4 carry the hang order and item uids, and type 5 carries the receipt uids to
        // delete. Other types carry neither.
        if (type == 3 || type == 4) {
            hangEvent.setHangOrderUid(receiptRespond.getHangOrderUid());
            hangEvent.setHangOrderItemUid(receiptRespond.getHangOrderItemUid());
        } else if (type == 5) {
            hangEvent.setDeleteReceiptUids(receiptRespond.getDeleteReceiptUids());
        }
        hangEvent.setSameId(sameId);

        LogUtil2.printLong("event.getMarkNO() = " + hangEvent.getMarkNO());
        LogUtil2.printLong("event.getSameId() = " + hangEvent.getSameId());
        LogUtil2.printLong("event.getHangOrderUid() = " + hangEvent.getHangOrderUid());
        LogUtil2.printLong("event.getHangOrderItemUid() = " + hangEvent.getHangOrderItemUid());
        LogUtil2.printLong("event.getDeleteReceiptUids() = " + hangEvent.getDeleteReceiptUids());

        BusProvider.getInstance().post(hangEvent);
    }
}

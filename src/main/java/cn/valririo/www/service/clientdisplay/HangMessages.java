/*
 * Runs a blocking TCP server on the POS that takes hang-order jobs from a desktop hang client, one
 * connection and one request at a time. It applies each job to the shared hang-receipt state in
 * GlobalState, ManagerHangReceipt and the DAOs, and answers on the same socket. start opens the
 * ServerSocket and launches run on a new thread, which loops serveOneConnection until stop clears
 * the flag and closes the socket. Each connection carries one length-prefixed JSON HangJob:
 * hasConflictingReceipt can veto it, the job type then picks a branch, and ticket jobs are
 * validated by respondToTicket. A reply written on the normal path goes out through writeRespond
 * and is then published on the event bus by postRespondEvent so listeners can refresh.
 */
package cn.valririo.www.service.clientdisplay;

import android.content.Context;

import cn.garravan.valririo.checkout.discount.DiscountCalculation;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.HangOrderItemDao;
import cn.valririo.www.database.RestaurantTableDao;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.hang.ManagerHangReceipt;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.mo.HangItemChange;
import cn.valririo.www.mo.HangJob;
import cn.valririo.www.mo.HangOrderDel;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.HangServing;
import cn.valririo.www.mo.HangTableExchange;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SocketHangItemChange;
import cn.valririo.www.mo.SocketHangReceiptRespond;
import cn.valririo.www.mo.SocketHangServing;
import cn.valririo.www.mo.SocketHangTableExchange;
import cn.valririo.www.resource.R;
import cn.valririo.www.cart.CartCalculator;
import cn.valririo.www.util.ByteUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * socket挂单服务类
 * <p>
 * 挂单主机通过与电脑挂单软件连接获取挂单信息，并通过消息中心返回处理结果
 */
public class HangMessages implements Lifecycle, Runnable {
    /**
     * Listening port, chosen in start from the saved setting or the default, and only read when
     * the ServerSocket is created.
     */
    private int port;
    /**
     * Created by start and closed by stop. Closing it is what makes a blocked accept in
     * serveOneConnection throw, which lets the worker thread see isRunning turn false.
     */
    private ServerSocket serverSocket;
    /**
     * volatile because stop runs on a different thread from the run loop that polls it between
     * connections.
     */
    private volatile boolean isRunning = true;

    /**
     * Localized error texts are held in static fields, so each new instance overwrites the values
     * seen by every reader of these fields.
     */
    public static String hangPhoneHostError;
    public static String hangAccountError;

    /**
     * One Gson instance is used both to parse each request, several times into different job
     * classes, and to serialize replies.
     */
    private final Gson GSON = JsonUtil.getInstance();
    private Context context;

    /**
     * context must be non-null: it resolves the two static error strings here and is kept for
     * resource lookups while connections are served.
     */
    public HangMessages(Context context) {
        this.context = context;
        hangPhoneHostError = context.getString(R.string.hang_phone_host_error);
        hangAccountError = context.getString(R.string.hang_account_error);
    }

    @Override
    public void run() {
        // Connections are served strictly one after another. The boolean from serveOneConnection
        // is ignored, so a failed or rejected request simply moves on to the next accept. The loop
        // ends only after stop sets isRunning false and the pending accept returns or throws.
        while (isRunning) {
            serveOneConnection();
        }
    }

    @Override
    public void start() {
        // Set back to true first so that a start after stop runs a fresh loop.
        isRunning = true;

        // An empty saved value means no port was configured and the default is used. A non-empty
        // value must be a decimal integer; otherwise parseInt throws NumberFormatException, which
        // the IOException catch below does not handle and which propagates out of start.
        String savePort = SettingsStore.getHangPort();
        if(!savePort.equals("")) {
            port = Integer.parseInt(savePort);
        }else {
            //默认端口
            port = 9315;
        }

        // Binding happens on the caller's thread. If the port is already in use, the failure is
        // only logged, no worker thread is started, and no request will be served.
        try {
            serverSocket = new ServerSocket(port);
            new Thread(this).start();
        } catch (IOException e) {
            LogUtil2.logException(e);
        }
    }

    @Override
    public void stop() {
        // The flag is cleared before the socket is closed, so the worker, woken by the accept
        // failure, leaves the loop instead of calling accept again on the closed socket.
        isRunning = false;
        if (serverSocket!=null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                LogUtil2.logException(e);
            }
        }
    }

    /**
     * 是否存在冲突的收款单
     */
    private boolean hasConflictingReceipt(String data) {
        // Decides whether a job would touch a receipt that checkout currently holds in
        // checkoutContext.hangReceipts. The list is copied first, and the request JSON is
        // re-parsed into the class that matches its type. When checkout holds nothing, the method
        // returns false without parsing, and job types other than the four checked here never
        // conflict. For example, deleting sameIds [7, 9] while checkout holds a receipt with
        // sameId 9 returns true.
        List<HangReceipt> checkoutReceipts = new ArrayList<HangReceipt>();
        if (ListUtil.isNotEmpty(cn.valririo.www.config.GlobalState.checkoutContext.hangReceipts)) {
            checkoutReceipts.addAll(cn.valririo.www.config.GlobalState.checkoutContext.hangReceipts);
            // The raw JSON is parsed twice: once as the base HangJob to read the type, then again
            // as the concrete class for that type.
            int type = GSON.fromJson(data, HangJob.class).getType();
            // Only appends to an existing order are checked among ticket jobs; S_HANG_ORDER and
            // S_FETCH_ORDER are not examined here.
            if (type == HangJob.S_ADD_HANG_ORDER) {
                HangTicket ticket = GSON.fromJson(data, HangTicket.class);
                // VERSIONTYPE_PAIHAO tickets are matched by markNO with exact, case-sensitive
                // equality, and all other tickets by sameId. A null markNO or a sameId of 0 gives
                // no key to compare, so no conflict is reported.
                if (ticket.getVersionType() == HangJob.VERSIONTYPE_PAIHAO) {
                    String markNo = ticket.getSdkSocketOrder().getMarkNO();
                    if (markNo != null) {
                        // 对比标记名字是否相同
                        for (HangReceipt receipt : checkoutReceipts) {
                            if (markNo.equals(receipt.getMarkNO())) {
                                return true;
                            }
                        }
                    }
                } else {
                    // 获取同一订单id
                    long sameId = ticket.getSdkSocketOrder().getSameId();
                    if (sameId != 0) {
                        // 对比同一订单id是否相同
                        for (HangReceipt receipt : checkoutReceipts) {
                            if (sameId == receipt.getSameId()) {
                                return true;
                            }
                        }
                    }
                }
            } else if (type == HangJob.S_CHANGE_PRODUCT) { // 菜品调整
                // A conflict exists if any change line names, by hangOrderUid, a receipt uid that
                // checkout holds; the first match returns.
                HangItemChange itemChange = GSON.fromJson(data, HangItemChange.class);
                List<SocketHangItemChange> itemChanges = itemChange.getSocketHangItemChanges();
                for (SocketHangItemChange change : itemChanges) {
                    long hangOrderUid = change.getHangOrderUid();
                    for (HangReceipt receipt : checkoutReceipts) {
                        if (receipt.getUid() == hangOrderUid) {
                            return true;
                        }
                    }
                }
            } else if (type == HangJob.S_DEL_ORDER) { // 整单删除
                // Delete requests carry sameIds under the name deleteReceiptUids. Each is compared
                // with the sameId of every checkout receipt, not with its uid.
                HangOrderDel orderDel = GSON.fromJson(data, HangOrderDel.class);
                for (long sameId : orderDel.getDeleteReceiptUids()) {
                    for (HangReceipt hangReceipt : checkoutReceipts) {
                        if (hangReceipt.getSameId() == sameId) {
                            return true;
                        }
                    }
                }
            } else if (type == HangJob.S_EX_TABLE) {
                // A table swap conflicts when either the source or the destination table appears
                // among the tables of any receipt held by checkout.
                HangTableExchange hangTableExchange = GSON.fromJson(data, HangTableExchange.class);
                if (hangTableExchange != null) {
                    SocketHangTableExchange exchange = hangTableExchange.getSocketHangTableExchange();
                    if (exchange != null) {
                        long fromTableUid = exchange.getFromTableUid();
                        long toTableUid = exchange.getToTableUid();
                        // 对比桌台是否相同
                        for (HangReceipt receipt : checkoutReceipts) {
                            for (SdkRestaurantTable hangTable : receipt.getSdkRestaurantTables()) {
                                if (hangTable.getUid() == fromTableUid || hangTable.getUid() == toTableUid) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 把处理结果以挂单返回对象的形式通过输出流返回给挂单电脑
     */
    private boolean serveOneConnection() {
        // Handles exactly one connection: accept, read one framed request, act on it, write at
        // most one reply, then close. The streams are declared outside the try so the finally
        // block can close whatever was opened, however the try ends. Returns true only when a
        // ticket job or another job produced a reply on the normal path. A conflict, a null
        // ticket, an empty frame or any exception returns false.
        Socket socket = null;
        DataInputStream dataInputStream = null;
        InputStream in = null;
        OutputStream out = null;
        DataOutputStream dataOutputStream = null;
        HangJob hangJob = null;
        try {
            // Blocks until a client connects. After stop closes serverSocket this throws; the
            // IOException catch logs it, and run then re-checks isRunning.
            socket = serverSocket.accept();
            // Each read on the client socket waits at most 20 seconds. A stalled client raises
            // SocketTimeoutException, which is an IOException, so the connection is dropped
            // without a reply.
            socket.setSoTimeout(20 * 1000);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            dataOutputStream = new DataOutputStream(out);
            dataInputStream = new DataInputStream(in);

            // The frame starts with a 4-byte length header decoded by ByteUtils.bytesToInt. A
            // single read may return fewer than 4 bytes, so a short read is completed with
            // readFully. A read of -1, when the client closes at once, leaves len below 4, and the
            // connection is closed with no reply.
            byte[] messageLenAddress = new byte[4];
            int len = dataInputStream.read(messageLenAddress, 0, 4);
            if (len > 0 && len < 4) {
                dataInputStream.readFully(messageLenAddress, len, 4 - len);
                len = 4;
            }
            if (len == 4) {

                LogUtil2.printLong("HostFun messageLenAddress = " + messageLenAddress);
                for (int i = 0; i < messageLenAddress.length; i++) {
                    LogUtil2.printLong("messageLenAddress = " + messageLenAddress[i]);
                }

                // A header that decodes to zero or to a negative length skips all processing, and
                // the connection is closed without a reply.
                int dataLength = ByteUtils.bytesToInt(messageLenAddress);
                LogUtil2.printLong("HostFun dataLength = " + dataLength);

                if (dataLength > 0) {
                    // The buffer is capped at 8192 bytes, so a large declared length is not
                    // allocated up front; the bytes are appended to received chunk by chunk. A
                    // 20000-byte body, for instance, arrives in reads of at most 8192 bytes each,
                    // such as 8192, 8192 and 3616.
                    ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(dataLength, 8192));
                    byte[] buffer = new byte[Math.min(dataLength, 8192)];
                    int hasRead = 0;
                    while (hasRead != dataLength) {
                        // Each read asks for no more than what remains, so hasRead lands exactly
                        // on dataLength. End of stream before that point throws EOFException.
                        int count = dataInputStream.read(buffer, 0, Math.min(buffer.length, dataLength - hasRead));
                        if (count < 0) {
                            throw new EOFException();
                        }
                        received.write(buffer, 0, count);
                        hasRead += count;
                    }
                    byte[] data = received.toByteArray();
                    // The body is decoded with the platform default charset, whereas writeRespond
                    // encodes replies explicitly as UTF-8.
                    String dataStr = new String(data);
                    LogUtil2.printLong("DDDDDDD HostFun data = " + dataStr);

                    // A body that is not valid JSON throws JsonSyntaxException here, which is only
                    // logged, so the client gets no reply. toastSameId is the sameId later
                    // attached to the bus event; it stays 0 when a branch has none to report.
                    hangJob = GSON.fromJson(dataStr, HangJob.class);
                    int type = hangJob.getType();
                    long toastSameId = 0;

                    // 优先判断是否存在冲突收款单
                    if (hasConflictingReceipt(dataStr)) {
                        // 返回挂单处理错误
                        SocketHangReceiptRespond respond = new SocketHangReceiptRespond();
                        // The conflict check runs before any branch changes state, so a vetoed job
                        // leaves the hang receipts untouched. The reply echoes the request's
                        // identifying fields with the hang_handle_error message and status fail,
                        // and the event is posted with sameId 0.
                        respond.setAccount(cn.valririo.www.config.GlobalState.valririoAccount.getAccount());
                        respond.setHangAction(hangJob.getHangAction());
                        respond.setMarkNO(hangJob.getMarkNO());
                        respond.setVersionType(hangJob.getVersionType());
                        respond.setType(type);
                        respond.setMessage(context.getString(R.string.hang_handle_error));
                        respond.setStatus("fail");
                        writeRespond(respond, dataOutputStream);
                        postRespondEvent(respond, 0L);
                        return false;
                    }

                    // New hangs, appends and fetches share the HangTicket path. Validation happens
                    // in respondToTicket, and ManagerHangReceipt stores the order only on a
                    // success reply. S_FETCH_ORDER changes nothing here.
                    if (type == HangJob.S_HANG_ORDER || type == HangJob.S_ADD_HANG_ORDER || type == HangJob.S_FETCH_ORDER) {
                        // 添加挂单
                        HangTicket ticket = GSON.fromJson(dataStr, HangTicket.class);

                        // A null ticket gets no reply and falls through to return false.
                        if (ticket != null) {

                            SocketHangReceiptRespond respond = respondToTicket(ticket);
                            // The stored order is the one from the request, added only after
                            // respondToTicket approved it. The reply is written whatever its
                            // status, and it is written before the event is posted.
                            if (type == HangJob.S_HANG_ORDER) {
                                if (respond.getStatus().equals("success")) {
                                    ManagerHangReceipt.addSocketHangOrder(ticket.getSdkSocketOrder());
                                }
                            } else if (type == HangJob.S_ADD_HANG_ORDER) {
                                if (respond.getStatus().equals("success")) {
                                    ManagerHangReceipt.appendSocketHangOrder(ticket.getSdkSocketOrder());
                                }
                            }

                            writeRespond(respond, dataOutputStream);
                            // The event carries the order's sameId when the ticket has an order
                            // object; otherwise it carries toastSameId, which is still 0 on this
                            // path.
                            if (ticket.getSdkSocketOrder() != null) {
                                postRespondEvent(respond, ticket.getSdkSocketOrder().getSameId());
                            } else {
                                postRespondEvent(respond, toastSameId);
                            }
                            return true;
                        }

                    } else {
                        // All other job types share one reply skeleton that echoes account,
                        // action, markNO, version type and type. Each branch below only adds its
                        // result fields, status and message.
                        SocketHangReceiptRespond respond = new SocketHangReceiptRespond();
                        respond.setAccount(cn.valririo.www.config.GlobalState.valririoAccount.getAccount());
                        respond.setHangAction(hangJob.getHangAction());
                        respond.setMarkNO(hangJob.getMarkNO());
                        respond.setVersionType(hangJob.getVersionType());
                        respond.setType(type);

                        if (type == HangJob.S_SERVING) { // 状态变更
                            // Sets the serving flag on every product whose hangItemUid matches a
                            // line, in every receipt whose uid matches that line's hangOrderUid,
                            // and persists each change through HangOrderItemDao. toastSameId ends
                            // up as the sameId of the last receipt matched, even if no product in
                            // it matched.
                            HangServing serving = GSON.fromJson(dataStr, HangServing.class);
                            List<SocketHangServing> socketHangServings = serving.getSocketHangServings();
                            boolean changeServes = false;
                            for (SocketHangServing socketHangServing : socketHangServings) {
                                // hangReceipts is read live from GlobalState, so these product
                                // objects are the ones other code sees.
                                for (int z = 0; z < cn.valririo.www.config.GlobalState.hangReceipts.size(); z++) {
                                    HangReceipt receipt = cn.valririo.www.config.GlobalState.hangReceipts.get(z);
                                    long hangReceiptUid = receipt.getUid();
                                    if (receipt.getUid() == socketHangServing.getHangOrderUid()) {
                                        List<Product> products = receipt.getProducts();
                                        for (int y = 0; y < products.size(); y++) {
                                            Product product = products.get(y);
                                            if (product.getHangItemUid() == socketHangServing.getHangOrderItemUid()) {
                                                product.setFlag(socketHangServing.getFlag());
                                                HangOrderItemDao.getInstance().updateProduct(hangReceiptUid, product);
                                                changeServes = true;
                                            }
                                        }
                                        toastSameId = receipt.getSameId();
                                    }
                                }
                            }

                            // changeServes can be true only if at least one line existed, so
                            // get(0) is safe to reach here. The reply reports only the first
                            // line's receipt and item uids, even when several were changed.
                            if (changeServes) {
                                respond.setHangOrderUid(socketHangServings.get(0).getHangOrderUid());
                                respond.setHangOrderItemUid(socketHangServings.get(0).getHangOrderItemUid());
                                respond.setStatus("success");
                            } else {
                                respond.setMessage(context.getString(R.string.hang_no_item_error));
                                respond.setStatus("fail");
                            }

                        } else if (type == HangJob.S_CHANGE_PRODUCT) { // 菜品调整
                            // For each change line, the receipt with that uid is searched for the
                            // first product with that hangItemUid. That product is then deleted
                            // (new quantity zero), repriced or requantified, or left as it is when
                            // quantity and unit price already match. Every line that finds its
                            // product sets changeItem, including unchanged ones. Receipts emptied
                            // by a deletion are collected in deleteReceipts and removed after the
                            // loop.
                            HangItemChange itemChange = GSON.fromJson(dataStr, HangItemChange.class);
                            List<SocketHangItemChange> itemChanges = itemChange.getSocketHangItemChanges();
                            List<HangReceipt> deleteReceipts = new ArrayList<HangReceipt>();
                            // A single calculator instance is reused for every change line of this
                            // request.
                            CartCalculator calculator = CartCalculator.forMode(2);
                            boolean changeItem = false;

                            // oldAmount is reset for each matching receipt and then summed over
                            // all receipts that share its table. The result is the before-change
                            // total against which the discount delta is measured.
                            BigDecimal oldAmount = BigDecimal.ZERO;

                            for (SocketHangItemChange change : itemChanges) {

                                for (int i = 0; i < cn.valririo.www.config.GlobalState.hangReceipts.size(); i++) {
                                    HangReceipt hangReceipt = cn.valririo.www.config.GlobalState.hangReceipts.get(i);
                                    long hangReceiptUid = hangReceipt.getUid();
                                    long socketHangReceiptUid = change.getHangOrderUid();
                                    LogUtil2.printLong("KKKKK hangOrderUid = " + socketHangReceiptUid);
                                    // Matching is by receipt uid, and every receipt whose uid
                                    // equals the line's hangOrderUid is processed.
                                    if (hangReceipt.getUid() == socketHangReceiptUid) {
                                        oldAmount = BigDecimal.ZERO;
                                        // New working lists are made for each matched receipt:
                                        // products collects every product of the related receipts,
                                        // and receipts holds the related receipts themselves.
                                        List<Product> products = new ArrayList<Product>(16);
                                        List<HangReceipt> receipts = new ArrayList<HangReceipt>(4);

                                        // 获取当前挂单中的所有菜品和挂单金额合计
                                        List<Product> productList = hangReceipt.getProducts();
                                        for (int j = 0; j < productList.size(); j++) {
                                            Product product = productList.get(j);
                                            // 找到对应菜品
                                            if (product.getHangItemUid() == change.getHangOrderItemUid()) {
                                                BigDecimal amount = product.getAmount();

                                                // 比较数量，判断是修改下单信息或是进行删除
                                                BigDecimal unitPrice = amount.divide(product.getQty(), 9, BigDecimal.ROUND_HALF_UP);
                                                if (change.getQuantity().compareTo(product.getQty()) != 0 || change.getPrice().compareTo(unitPrice) != 0) {
                                                    // 此操作为修改菜品
                                                    // 修改下单
                                                    if (change.getQuantity().compareTo(BigDecimal.ZERO) == 0) {
                                                        // 获取同桌台挂单
                                                        if (!ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
                                                            // A new quantity of zero means delete. Related
                                                            // receipts are those of the same table: without
                                                            // configured restaurant areas they are found by
                                                            // case-insensitive markNO, otherwise by the
                                                            // receipt's sameId in sameIdMap. Each product is
                                                            // tagged with its receipt uid, and each receipt
                                                            // amount is added to oldAmount.
                                                            for (HangReceipt receipt : cn.valririo.www.config.GlobalState.hangReceipts) {
                                                                if (receipt.getMarkNO().equalsIgnoreCase(hangReceipt.getMarkNO())) {
                                                                    receipts.add(receipt);
                                                                }
                                                            }
                                                        } else {
                                                            receipts = cn.valririo.www.config.GlobalState.sameIdMap.get(hangReceipt.getSameId());
                                                        }
                                                        // 获取删除后的所有菜品
                                                        for (HangReceipt receipt : receipts) {
                                                            for (Product p : receipt.getProducts()) {
                                                                p.setHangReceiptUid(receipt.getUid());
                                                                products.add(p);
                                                            }
                                                            oldAmount = oldAmount.add(receipt.getAmount());
                                                        }
                                                        // 移除选中商品
                                                        products.remove(product);

                                                        // 如果有单品关联取消单品关联
                                                        if (product.getGroupBatchUId() > 0) {
                                                            // The deleted product is dropped from the working
                                                            // list before linked items are unlinked. Siblings
                                                            // that share its positive groupBatchUId have both
                                                            // group ids reset to 0 before the discount
                                                            // recalculation runs.
                                                            for (Product p : products) {
                                                                if (p.getGroupBatchUId() == product.getGroupBatchUId()) {
                                                                    p.setGroupUid(0l);
                                                                    p.setGroupBatchUId(0l);
                                                                }
                                                            }
                                                        }

                                                        // 实现删除逻辑
                                                        ManagerHangReceipt.addProductReceipt(hangReceipt, product, 5);
                                                        // The deletion is recorded through addProductReceipt
                                                        // with code 5 and removed from storage. If this was
                                                        // the receipt's only product, the receipt is queued
                                                        // for removal instead of having its list shrunk.
                                                        // Removing index j from productList during the scan
                                                        // is followed by the break below, so the scan never
                                                        // continues over shifted indices.
                                                        HangOrderItemDao.getInstance().deleteProduct(hangReceipt, product);
                                                        if (productList.size() == 1) {
                                                            deleteReceipts.add(hangReceipt);
                                                        } else {
                                                            productList.remove(j);
                                                        }
                                                    } else {
                                                        LogUtil2.printLong("KKKK product.amount = " + product.getAmount());
                                                        LogUtil2.printLong("KKKK product.qty = " + product.getQty());
                                                        LogUtil2.printLong("KKKK change.qty = " + change.getQuantity());
                                                        LogUtil2.printLong("KKKK hangReceipt.uid = " + hangReceipt.getUid());
                                                        LogUtil2.printLong("KKKK product.hangReceiptUid = " + product.getHangReceiptUid());
                                                        // The requested price becomes a manual discount
                                                        // percentage of the catalog sell price:
                                                        // newPrice×HUNDRED/sellPrice at scale 9. With a sell
                                                        // price of 20 and a requested price of 15, the
                                                        // result is 75 when HUNDRED is 100, and the product
                                                        // gets ITEM_MANUAL_DISCOUNT. A ratio equal to
                                                        // HUNDRED, or a sell price of zero, keeps HUNDRED
                                                        // with DiscountType.NONE.
                                                        BigDecimal newPrice = change.getPrice();
                                                        // The reference price is the sellPrice of the
                                                        // product's SdkProduct, not the unit price derived
                                                        // above from the hang line.
                                                        BigDecimal productPrice = product.getSdkProduct().getSellPrice();
                                                        BigDecimal manualDiscount = NumberUtil.HUNDRED;
                                                        if (productPrice.compareTo(BigDecimal.ZERO) != 0) {
                                                            manualDiscount = newPrice.multiply(NumberUtil.HUNDRED).divide(productPrice, 9, BigDecimal.ROUND_HALF_UP);
                                                        }

                                                        LogUtil2.printLong("mamualDiscount = " + manualDiscount);

                                                        // 更新折扣
                                                        if (manualDiscount.compareTo(NumberUtil.HUNDRED) != 0) {
                                                            // 折扣不为百
                                                            product.setManualDiscount(manualDiscount);
                                                            // The discount type list is replaced rather than
                                                            // appended to, so any earlier discount types on the
                                                            // product are dropped.
                                                            List<DiscountType> discountTypes = new ArrayList<DiscountType>(1);
                                                            discountTypes.add(DiscountType.ITEM_MANUAL_DISCOUNT);
                                                            product.setDiscountTypes(discountTypes);
                                                        } else {
                                                            // 折扣为百
                                                            product.setManualDiscount(NumberUtil.HUNDRED);
                                                            List<DiscountType> discountTypes = new ArrayList<DiscountType>(1);
                                                            discountTypes.add(DiscountType.NONE);
                                                            product.setDiscountTypes(discountTypes);
                                                        }

                                                        // 更新数量
                                                        product.setQty(change.getQuantity());

                                                        {
                                                            // 获取同桌台挂单
                                                            if (!ListUtil.isNotEmpty(GlobalState.sdkRestaurantAreas)) {
                                                                // Related receipts are gathered after the quantity
                                                                // and discount were set on the shared product
                                                                // object, so the working list sees the new values.
                                                                // Unlike the delete path, the changed product stays
                                                                // in the list.
                                                                for (HangReceipt receipt : cn.valririo.www.config.GlobalState.hangReceipts) {
                                                                    if (receipt.getMarkNO().equalsIgnoreCase(hangReceipt.getMarkNO())) {
                                                                        receipts.add(receipt);
                                                                    }
                                                                }
                                                            } else {
                                                                receipts = cn.valririo.www.config.GlobalState.sameIdMap.get(hangReceipt.getSameId());
                                                            }
                                                            // 获取所有菜品
                                                            for (HangReceipt receipt : receipts) {
                                                                for (Product p : receipt.getProducts()) {
                                                                    p.setHangReceiptUid(receipt.getUid());
                                                                    products.add(p);
                                                                }
                                                                oldAmount = oldAmount.add(receipt.getAmount());
                                                            }
                                                        }
                                                    }

                                                    // The discount engine recomputes all products of the
                                                    // table. promotionResult is the new total minus the
                                                    // old one, so an old total of 100 recomputed to 85
                                                    // gives -15, which is later added to the table
                                                    // amounts.
                                                    final DiscountCalculation discountCalculation = calculator.calculateDiscount(products, hangReceipt.getSdkCustomer(), false);

                                                    // 整合挂单优惠值
                                                    BigDecimal promotionResult = discountCalculation.getTotalAmountAfterDiscountAppliedWithAdditionalPrice().subtract(oldAmount);

                                                    // The calculated result and the related receipts go
                                                    // to recalcReceiptsAfterPromotion, whose returned
                                                    // product replaces the local one. Only a product
                                                    // that is not being deleted is then recorded with
                                                    // code 2 and persisted.
                                                    product = ManagerHangReceipt.recalcReceiptsAfterPromotion(receipts, product, ManagerHangReceipt.calcPromotionResult(discountCalculation, products));
                                                    if (change.getQuantity().compareTo(BigDecimal.ZERO) != 0) {
                                                        ManagerHangReceipt.addProductReceipt(hangReceipt, product, 2);
                                                        HangOrderItemDao.getInstance().updateProduct(hangReceiptUid, product);
                                                    }

                                                    List<SdkRestaurantTable> tables = hangReceipt.getSdkRestaurantTables();
                                                    LogUtil2.printLong("tables = " + tables);
                                                    // Each table of this receipt is matched by equals
                                                    // against the live table objects in
                                                    // sdkRestaurantAreas. Its amount is shifted by
                                                    // promotionResult and its update time is refreshed.
                                                    // Receipts without tables skip this step.
                                                    if (tables != null && tables.size() > 0) {
                                                        // 处理桌台金额
                                                        for (SdkRestaurantTable hangTable : tables) {
                                                            for (SdkRestaurantArea sdkRestaurantArea : cn.valririo.www.config.GlobalState.sdkRestaurantAreas) {
                                                                for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantArea.getSdkRestaurantTables()) {
                                                                    if (hangTable.equals(sdkRestaurantTable)) {
                                                                        sdkRestaurantTable.setAmount(sdkRestaurantTable.getAmount().add(promotionResult));
                                                                        sdkRestaurantTable.setUpdatedDatetime(DateUtils.getNowDateTimeString());
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                // Reached for every product match, changed or not.
                                                // break stops at the first product with this item
                                                // uid, which also keeps the earlier remove(j) from
                                                // disturbing the scan.
                                                changeItem = true;
                                                break;
                                            }
                                        }
                                        // toastSameId keeps the sameId of the last receipt matched
                                        // by any change line.
                                        toastSameId = hangReceipt.getSameId();
                                    }
                                }
                            }

                            // With restaurant areas configured, every emptied receipt is set to
                            // status 4, removed individually, and has its uid reported. Without
                            // areas, only the first emptied receipt gets status 4 and is reported,
                            // while the whole list goes to removeHangReceipts. The reported ids
                            // are receipt uids, although the list is named deleteSameIds.
                            if (deleteReceipts.size() > 0) {
                                List<Long> deleteSameIds = new ArrayList<Long>(deleteReceipts.size());
                                if (GlobalState.sdkRestaurantAreas.size() > 0) {
                                    for (HangReceipt deleteReceipt : deleteReceipts) {
                                        deleteReceipt.setStatus(4);
                                        ManagerHangReceipt.removeReceipt(deleteReceipt, true);
                                        deleteSameIds.add(deleteReceipt.getUid());
                                    }
                                } else {
                                    deleteReceipts.get(0).setStatus(4);
                                    ManagerHangReceipt.removeHangReceipts(deleteReceipts, false);
                                    deleteSameIds.add(deleteReceipts.get(0).getUid());
                                }
                                respond.setDeleteReceiptUids(deleteSameIds);
                            }

                            if (changeItem) {
                                // As with serving, get(0) is reached only when some line matched,
                                // and only the first line's uids are reported.
                                respond.setHangOrderUid(itemChanges.get(0).getHangOrderUid());
                                respond.setHangOrderItemUid(itemChanges.get(0).getHangOrderItemUid());
                                respond.setStatus("success");
                            } else {
                                respond.setMessage(context.getString(R.string.hang_no_item_error));
                                respond.setStatus("fail");
                            }

                        } else if (type == HangJob.S_DEL_ORDER) { // 整单删除
                            // Deletes whole orders by sameId and passes the request's
                            // kitchen-print flag through. toastSameId takes the first requested
                            // id, whether or not the deletion succeeded.
                            HangOrderDel orderDel = GSON.fromJson(dataStr, HangOrderDel.class);
                            List<Long> deleteIds = orderDel.getDeleteReceiptUids();
                            boolean deleteResult = ManagerHangReceipt.removeBySameIds(deleteIds, orderDel.isNotKitchenPrint());
                            if (deleteResult) {
                                respond.setDeleteReceiptUids(deleteIds);
                                respond.setStatus("success");
                            } else {
                                respond.setMessage(context.getString(R.string.hang_no_receipt_error));
                                respond.setStatus("fail");
                            }
                            if (deleteIds.size() > 0) {
                                toastSameId = deleteIds.get(0);
                            }
                        } else if (type == HangJob.S_EX_TABLE) {
                            // A table swap needs both uids resolved to live table objects in
                            // sdkRestaurantAreas. The break only leaves the current area's loop,
                            // so later areas are still scanned.
                            HangTableExchange hangTableExchange = GSON.fromJson(dataStr, HangTableExchange.class);
                            if (hangTableExchange != null) {
                                SocketHangTableExchange exchange = hangTableExchange.getSocketHangTableExchange();
                                if (exchange != null) {
                                    long fromTableUid = exchange.getFromTableUid();
                                    long toTableUid = exchange.getToTableUid();
                                    respond.setFromTableUid(fromTableUid);
                                    respond.setToTableUid(toTableUid);
                                    // 换桌前的数据
                                    SdkRestaurantTable fromTable = null;
                                    // 换桌后的数据
                                    SdkRestaurantTable toTable = null;
                                    for (SdkRestaurantArea sdkRestaurantArea : cn.valririo.www.config.GlobalState.sdkRestaurantAreas) {
                                        for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantArea.getSdkRestaurantTables()) {
                                            if (fromTableUid == sdkRestaurantTable.getUid()) {
                                                fromTable = sdkRestaurantTable;
                                            }

                                            if (toTableUid == sdkRestaurantTable.getUid()) {
                                                toTable = sdkRestaurantTable;
                                            }

                                            if (fromTable != null && toTable != null) {
                                                break;
                                            }
                                        }
                                    }

                                    // The from table is checked first, so when neither uid is
                                    // found the reply names only the missing source table.
                                    if (fromTable == null) {
                                        respond.setMessage(context.getString(R.string.from_table_not_found));
                                        respond.setStatus("fail");
                                    } else if (toTable == null) {
                                        respond.setMessage(context.getString(R.string.to_table_not_found));
                                        respond.setStatus("fail");
                                    } else {
                                        // exchangeTables returns 0 on success. Both 4 and every
                                        // other value are failures with different messages, and
                                        // both failure replies are filled by fillHangRespond for
                                        // VERSIONTYPE_TABLE.
                                        int exchangeResult = ManagerHangReceipt.exchangeTables(fromTable, toTable);
                                        LogUtil2.printLong("XXXXXX exchangeTables result = " + exchangeResult);

                                        if (exchangeResult == 0) {
                                            respond.setMessage(context.getString(R.string.table_exchange_success));
                                            respond.setStatus("success");
                                        } else if (exchangeResult == 4) {
                                            respond.setMessage(context.getString(R.string.table_exchange_only_null));
                                            ManagerHangReceipt.fillHangRespond(respond, HangJob.VERSIONTYPE_TABLE);
                                            respond.setStatus("fail");
                                        } else {
                                            respond.setMessage(context.getString(R.string.table_exchange_only_single));
                                            ManagerHangReceipt.fillHangRespond(respond, HangJob.VERSIONTYPE_TABLE);
                                            respond.setStatus("fail");
                                        }
                                    }
                                }
                            }
                        } else if (type == HangJob.S_DETECT) {
                            // A detect job changes no state and answers with this device's name.
                            respond.setDeviceName(KeyboardUtil.getDeviceName());
                            respond.setStatus("success");
                        } else {
                            // Unknown job types still get a fail reply rather than being dropped.
                            respond.setMessage(context.getString(R.string.api_type_unkonwn));
                            respond.setStatus("fail");
                        }

                        // All non-ticket branches meet here: the reply is written first, then the
                        // bus event is posted with the sameId the branch collected.
                        writeRespond(respond, dataOutputStream);
                        postRespondEvent(respond, toastSameId);
                        return true;
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            LogUtil2.logException(e);
        } catch (IOException e) {
            LogUtil2.logException(e);
        } catch (Exception e) {
            LogUtil2.logException(e);
            try {
                writeRespond(buildJsonErrorRespond(hangJob), dataOutputStream);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {
            // Streams are closed in reverse order of opening, each in its own try, so one failed
            // close does not stop the rest; the socket is closed last.
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    LogUtil2.logException(e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtil2.logException(e);
                }
            }
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e) {
                    LogUtil2.logException(e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtil2.logException(e);
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    LogUtil2.logException(e);
                }
            }
        }

        return false;
    }

    /**
     * 接收挂返回普通挂单结果
     * 把处理结果以挂单返回对象返回
     **/
    private SocketHangReceiptRespond respondToTicket(HangTicket ticket) {
        // Checks a HangTicket against the POS mode and the current hang state without changing
        // anything; the caller stores the order only when the returned status is success. The
        // account must match the POS account, ignoring case. VERSIONTYPE_PAIHAO tickets need an
        // account without restaurant areas and are keyed by markNO. VERSIONTYPE_TABLE tickets need
        // areas and are checked per table through tableUidMap and sameIdMap. Several failures
        // start from a reply built by ManagerHangReceipt.buildHangRespond instead of the bare one.
        SocketHangReceiptRespond respond = new SocketHangReceiptRespond();
        respond.setAccount(cn.valririo.www.config.GlobalState.valririoAccount.getAccount());

        //检测参数
        String account = ticket.getAccount();
        //检查账号
        if (!account.equalsIgnoreCase(cn.valririo.www.config.GlobalState.valririoAccount.getAccount())) {
            respond.setMessage(hangAccountError);
            respond.setStatus("fail");
            respond.setVersionType(ticket.getVersionType());
            return respond;
        }

        // 排号模式下，判断当前账号下是否为台位机模式
        if (ticket.getVersionType() == HangJob.VERSIONTYPE_PAIHAO) {
            // Restaurant areas being present marks a table-mode account, so a VERSIONTYPE_PAIHAO
            // ticket is refused.
            if (cn.valririo.www.config.GlobalState.sdkRestaurantAreas.size() > 0) {
                // 无法向手机客户端添加挂单，当前为台位机模式账号，请使用台位机模式
                respond.setMessage(context.getString(R.string.hang_mode_error));
                respond.setStatus("fail");
                respond.setVersionType(HangJob.VERSIONTYPE_PAIHAO);
                return respond;
            }

            // A fetch needs no markNO and returns the freshly built list directly, again skipping
            // the final stamping of type and action.
            if (ticket.getType() == HangJob.S_FETCH_ORDER) { // 返回排号列表
                SocketHangReceiptRespond ticketResult = ManagerHangReceipt.buildHangRespond(HangJob.VERSIONTYPE_PAIHAO);
                ticketResult.setStatus("success");
                ticketResult.setVersionType(HangJob.VERSIONTYPE_PAIHAO);
                return ticketResult;
            }

            String markNO = ticket.getSdkSocketOrder().getMarkNO();

            // markNO must be non-blank and must not be the literal "0". Otherwise the existing
            // hangs are searched for the same markNO with exact, case-sensitive equality.
            if (StringUtils.isBlank(markNO)) {
                // 标记名字不能为空
                respond.setMessage(context.getString(R.string.mark_no_can_not_null));
                respond.setStatus("fail");
            } else {
                if (markNO.equals("0")) { // 标记名字不能是0
                    // 标记名字不能是0
                    respond.setMessage(context.getString(R.string.mark_no_can_not_zero));
                    respond.setStatus("fail");
                } else {
                    boolean hasSame = false;
                    // 判断标记名字是否存在
                    for (HangReceipt receipt : cn.valririo.www.config.GlobalState.hangReceipts) {
                        if (markNO.equals(receipt.getMarkNO())) {
                            hasSame = true;
                            break;
                        }
                    }

                    LogUtil2.printLong("CCCCC hasSame =" + hasSame);

                    // The existence check cuts both ways. S_HANG_ORDER succeeds only for an unused
                    // markNO and answers "repeat" otherwise, while S_ADD_HANG_ORDER succeeds only
                    // when the markNO already exists. Hanging markNO "12" while a receipt marked
                    // "12" is open therefore fails with "repeat".
                    if (ticket.getType() == HangJob.S_HANG_ORDER) {
                        if (!hasSame) {
                            // 无相同标记，可以添加挂单
                            respond.setStatus("success");
                        } else {
                            // 相同标记，不能添加挂单
                            respond.setMessage("repeat");
                            respond.setStatus("fail");
                        }
                    } else if (ticket.getType() == HangJob.S_ADD_HANG_ORDER) {
                        // 基础信息验证
                        if (hasSame) {
                            // 存在标记,可以继续添加
                            respond.setStatus("success");
                        } else {
                            // 无相同标记，不能添加挂单
                            respond.setMessage(context.getString(R.string.hang_add_none_error));
                            respond.setStatus("fail");
                        }
                    }
                }
            }
            respond.setMarkNO(markNO);
            respond.setType(ticket.getType());
            respond.setVersionType(ticket.getVersionType());
        } else if (ticket.getVersionType() == HangJob.VERSIONTYPE_TABLE) {
            // A table ticket is refused when there are no restaurant areas. The early return
            // leaves the reply marked VERSIONTYPE_PAIHAO rather than with the ticket's version
            // type.
            if (cn.valririo.www.config.GlobalState.sdkRestaurantAreas.size() == 0) {
                // 当前账号不是台位机模式
                respond.setMessage(context.getString(R.string.hang_mode_error));
                respond.setStatus("fail");
                respond.setVersionType(HangJob.VERSIONTYPE_PAIHAO);
                return respond;
            }

            if (ticket.getType() == HangJob.S_HANG_ORDER) {
                // A new table hang must name at least one table. A single table is handled
                // according to its hang action, while several tables can succeed only with
                // HANGACTION_COMBINE.
                List<SdkRestaurantTable> socketTables = ticket.getSdkSocketOrder().getSdkRestaurantTables();
                if (socketTables != null && socketTables.size() > 0) {
                    if (socketTables.size() == 1) { // 单桌
                        SdkRestaurantTable table = socketTables.get(0);
                        String[] args = new String[]{table.getUid() + ""};
                        // The table must exist in the local table store, looked up by uid. If it
                        // does not, the reply fails with the table's name appended to the message
                        // and is returned at once.
                        List<SdkRestaurantTable> tableList = RestaurantTableDao.getInstance().query("uid=?",
                                args);
                        // 检查当前桌台是否存在
                        if (tableList.size() == 0) {
                            // 当前POS未找到对应桌台
                            respond = ManagerHangReceipt.buildHangRespond(HangJob.VERSIONTYPE_TABLE);
                            respond.setStatus("fail");
                            respond.setMessage(context.getString(R.string.hang_host_no_table_error) + table.getName());
                            respond.setType(ticket.getType());
                            respond.setHangAction(ticket.getHangAction());
                            respond.setVersionType(HangJob.VERSIONTYPE_TABLE);
                            return respond;
                        }

                        int action = ticket.getHangAction();
                        // HANGACTION_SINGLE succeeds only on a free table: no sameIds in
                        // tableUidMap, or one sameId whose receipt list in sameIdMap is missing or
                        // empty. One existing single-table order answers "repeat", and one order
                        // spanning several tables gets the combined-single error. Two or more
                        // orders answer "repeat".
                        if (action == HangJob.HANGACTION_SINGLE) {
                            List<Long> sameIds = cn.valririo.www.config.GlobalState.tableUidMap.get(table.getUid());
                            if (sameIds == null || sameIds.size() == 0) {
                                LogUtil2.printLong("XXXXXXXCCCC");
                                // 当前单桌无挂单，可发送订单添加
                                respond.setStatus("success");
                            } else {
                                LogUtil2.printLong("XXXXXXXZZZZZ");

                                if (sameIds.size() == 1) {
                                    List<HangReceipt> receipts = cn.valririo.www.config.GlobalState.sameIdMap.get(sameIds.get(0));
                                    if (receipts != null && receipts.size() != 0) {
                                        if (receipts.get(0).getSdkRestaurantTables().size() == 1) {
                                            // 当前单桌已存在，可添加订单并附加挂单信息
                                            respond = ManagerHangReceipt.buildHangRespond(HangJob.VERSIONTYPE_TABLE);
                                            respond.setStatus("fail");
                                            respond.setMessage("repeat");
                                        } else {
                                            // 当前单桌已与其它桌台联单
                                            respond = ManagerHangReceipt.buildHangRespond(HangJob.VERSIONTYPE_TABLE);
                                            respond.setStatus("fail");
                                            respond.setMessage(context.getString(R.string.hang_combined_single_error));
                                        }
                                    } else {
                                        // 当前单桌无挂单，可发送订单添加
                                        respond.setStatus("success");
                                    }
                                } else {
                                    // 当前单桌已存在多个挂单
                                    respond = ManagerHangReceipt.buildHangRespond(HangJob.VERSIONTYPE_TABLE);
                                    respond.setStatus("fail");
                                    respond.setMessage("repeat");
                                }
                            }
                        } else if (action == HangJob.HANGACTION_SPLIT) {
                            // HANGACTION_SPLIT allows another order on a table that already has
                            // one. It fails only when the table's single existing order spans
                            // several tables. A table with no entry, an empty entry, or two or
                            // more sameIds all succeed.
                            List<Long> sameIds = cn.valririo.www.config.GlobalState.tableUidMap.get(table.getUid());
                            if (sameIds == null) {
                                // 当前单桌无挂单，可发送订单添加
                                respond.setStatus("success");
                            } else if (sameIds.size() == 1) {
                                List<HangReceipt> receipts = cn.valririo.www.config.GlobalState.sameIdMap.get(sameIds.get(0));
                                if (receipts != null && receipts.size() != 0) {
                                    if (receipts.get(0).getSdkRestaurantTables().size() == 1) {
                                        // 当前单桌已存在，可添加订单并附加挂单信息
                                        respond.setStatus("success");
                                    } else {
                                        // 当前单桌已与其它桌台联单
                                        respond = ManagerHangReceipt.buildHangRespond(HangJob.VERSIONTYPE_TABLE);
                                        respond.setStatus("fail");
                                        respond.setMessage(context.getString(R.string.hang_combined_split_error));
                                    }
                                } else {
                                    // 当前单桌无挂单，可发送订单添加
                                    respond.setStatus("success");
                                }
                            } else {
                                // 当前单桌无挂单，可发送订单添加
                                respond.setStatus("success");
                            }
                        } else if (action == HangJob.HANGACTION_COMBINE) {
                            // A one-table COMBINE ticket fails, because combining needs several
                            // tables.
                            respond.setStatus("fail");
                            respond.setMessage(context.getString(R.string.hang_combined_need_more_error));
                        }
                    } else {
                        // With two or more tables, only HANGACTION_COMBINE can succeed; SINGLE and
                        // SPLIT are refused.
                        int action = ticket.getHangAction();
                        if (action == HangJob.HANGACTION_SINGLE) {
                            respond.setStatus("fail");
                            respond.setMessage(context.getString(R.string.hang_single_need_one_error));
                        } else if (action == HangJob.HANGACTION_SPLIT) {
                            respond.setStatus("fail");
                            respond.setMessage(context.getString(R.string.hang_split_need_one_error));
                        } else if (action == HangJob.HANGACTION_COMBINE) {
                            LogUtil2.printLong("HANGACTION_COMBINE, tables.size = " + socketTables.size());
                            // Every table must exist locally and carry no sameIds. A missing table
                            // returns immediately, and the first occupied table sets the failure
                            // and breaks, so the status ends as success only when every table
                            // passed. Tables A and B with B already hung, for example, give fail
                            // with the combined-need-none-table message.
                            for (SdkRestaurantTable table : socketTables) {
                                String[] args = new String[]{table.getUid() + ""};
                                List<SdkRestaurantTable> tables = RestaurantTableDao.getInstance().query("uid=?",
                                        args);
                                // 检查当前桌台是否存在
                                if (tables.size() == 0) {
                                    // 当前POS未找到对应桌台
                                    respond = ManagerHangReceipt.buildHangRespond(HangJob.VERSIONTYPE_TABLE);
                                    respond.setStatus("fail");
                                    respond.setMessage(context.getString(R.string.hang_host_no_table_error) + table.getName());
                                    respond.setType(ticket.getType());
                                    respond.setHangAction(ticket.getHangAction());
                                    return respond;
                                }
                                List<Long> sameIds = cn.valririo.www.config.GlobalState.tableUidMap.get(table.getUid());
                                if (sameIds != null && sameIds.size() != 0) {
                                    respond = ManagerHangReceipt.buildHangRespond(HangJob.VERSIONTYPE_TABLE);
                                    respond.setStatus("fail");
                                    respond.setMessage(context.getString(R.string.hang_combined_need_none_table_error));
                                    break;
                                } else {
                                    respond.setStatus("success");
                                }
                            }
                        }
                    }
                } else {
                    // A table hang with a null or empty table list fails.
                    respond.setStatus("fail");
                    respond.setMessage(context.getString(R.string.hang_no_table_error));
                }
            } else if (ticket.getType() == HangJob.S_ADD_HANG_ORDER) {
                // 当前单桌已存在，可添加订单并附加挂单信息
                respond.setType(HangJob.S_ADD_HANG_ORDER);
                // An append in table mode only needs the order's sameId to map to at least one
                // open receipt.
                List<HangReceipt> receipts = cn.valririo.www.config.GlobalState.sameIdMap.get(ticket.getSdkSocketOrder().getSameId());

                if (receipts != null && receipts.size() != 0) {
                    respond.setStatus("success");
                } else {
                    respond = ManagerHangReceipt.buildHangRespond(HangJob.VERSIONTYPE_TABLE);
                    // 无对应挂单，不能添加
                    respond.setType(HangJob.S_ADD_HANG_ORDER);
                    respond.setStatus("fail");
                    respond.setMessage(context.getString(R.string.hang_add_none_error));
                }
            } else if (ticket.getType() == HangJob.S_FETCH_ORDER) {// 重新获取挂单列表
                // A table-mode fetch returns the built list, which then receives the ticket's
                // version type, type and action below.
                respond = ManagerHangReceipt.buildHangRespond(ticket.getVersionType());
            }
        }

        // Every path that did not return early ends here. The ticket's version type, type and
        // action overwrite what the branch set, including on replies built by buildHangRespond.
        respond.setVersionType(ticket.getVersionType());
        respond.setType(ticket.getType());
        respond.setHangAction(ticket.getHangAction());
        LogUtil2.printLong("respond.status = " + respond);

        return respond;
    }

    private SocketHangReceiptRespond buildJsonErrorRespond(HangJob hangJob) {
        // Builds the fail reply used by the general exception handler. It reads the type from
        // hangJob, so it only succeeds once the request body has been parsed.
        SocketHangReceiptRespond respond = new SocketHangReceiptRespond();

        respond.setAccount(GlobalState.valririoAccount.getAccount());

        //Json解析错误
        respond.setType(hangJob.getType());
        respond.setStatus("fail");
        respond.setMessage(context.getString(R.string.json_error));


        return respond;
    }

    private void writeRespond(SocketHangReceiptRespond respond, DataOutputStream out) throws IOException {
        // Frames the reply the same way requests arrive: a 4-byte length from ByteUtils.getBytes,
        // followed by the body. The length counts UTF-8 bytes, not characters, so a JSON string of
        // ten ASCII characters plus one Chinese character is framed with length 13. flush pushes
        // the frame out before the caller closes the socket.
        String respondStr = GSON.toJson(respond);
        LogUtil2.printLong("respondStr = " + respondStr);
        // 先写4字节长度，再写内容
        byte[] data = respondStr.getBytes("UTF-8");
        out.write(ByteUtils.getBytes(data.length));
        out.write(data);
        out.flush();
    }

    /**
     * 将处理结果通过事件总线通知更新挂单列表
     */
    private void postRespondEvent(SocketHangReceiptRespond respond, long sameId) {
        // Turns a reply into a HangEvent for the event bus, with result set to the success or
        // failure code according to status, which must be non-null because equals is called on it.
        // Item uids are copied only for serving and item-change replies, and deleted ids only for
        // deletions. sameId comes from the caller and is 0 when the branch had none.
        int type = respond.getType();
        int result;
        if (respond.getStatus().equals("success")) {
            result = 112233;//成功
        } else {
            result = 112255;//失败
        }
        HangEvent event = new HangEvent();
        event.setType(type);
        event.setResult(result);
        event.setVersionType(respond.getVersionType());// 挂单类型
        event.setMsg(respond.getMessage());// 提示信息
        event.setMarkNO(respond.getMarkNO());// 排号名字
        event.setFromTableUid(respond.getFromTableUid());// 换桌前数据
        event.setToTableUid(respond.getToTableUid());// 换桌后数据
        if (type == HangJob.S_SERVING || type == HangJob.S_CHANGE_PRODUCT) {
            event.setHangOrderUid(respond.getHangOrderUid());// 订单id
            event.setHangOrderItemUid(respond.getHangOrderItemUid());// 订单条目id
        } else if (type == HangJob.S_DEL_ORDER) {
            event.setDeleteReceiptUids(respond.getDeleteReceiptUids());
        }
        event.setSameId(sameId);
        // The event is posted on the server thread that handled the connection, after the reply
        // has already been written to the client.
        BusProvider.getInstance().post(event);
    }
}

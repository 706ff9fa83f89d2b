/*
 * Runs a background loop on its own thread that pushes locally stored POS data to the server while
 * a device is online. The data covers pending and failed tickets, reversed tickets, coupons,
 * handovers, operate logs, hang orders, operate records and offline unpack requests. Most uploads
 * go through requestUpload, which blocks on a Volley request and turns the reply into an int code:
 * 1 means success or a retryable server error, 0 means an exception or timeout, and 2 to 6 mean
 * specific server messages. Callers write each code back to local DAO state columns, and ticket
 * outcomes are posted on the event bus as uid-to-state maps. start must run first so the DAOs and
 * sender exist, and stop only clears isRunning.
 */
package cn.valririo.www.service.clientdisplay;

import android.os.SystemClock;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.CaseProductService;
import cn.valririo.www.customer.CustomerApi;
import cn.valririo.www.database.CaseProductItemForOfflineDao;
import cn.valririo.www.database.CreateCouponTable;
import cn.valririo.www.database.HandoverDao;
import cn.valririo.www.database.HangOrderDao;
import cn.valririo.www.database.OperateDtoDao;
import cn.valririo.www.database.OperateLogDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.database.TicketItemDao;
import cn.valririo.www.error.ErrorMessageUtil;
import cn.valririo.www.service.guider.GuiderCommissionBuilder;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.hang.OperateLogger;
import cn.valririo.www.hang.TicketSync;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.SyncApiRequest;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.SdkCaseProductRequest;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.mo.SdkCreateCoupon;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.TicketUploadEvent;
import cn.valririo.www.vo.CashierInputAmount;
import cn.valririo.www.vo.HangOrderRecord;
import cn.valririo.www.vo.OperateDtoRecord;
import cn.valririo.www.vo.OperateLog;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkReverTicketItem;
import cn.valririo.www.vo.SdkTicketAdd;

import com.android.volley.toolbox.RequestFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DataUploader implements Lifecycle, Runnable {

    private TicketDao ticketDao;
    private TicketItemDao ticketRecordDao;
    private CreateCouponTable couponDao;
    private HandoverDao handoverDao;

    /**
     * Refilled on every uploadTicketsByState call; only the worker thread touches it.
     */
    private List<SdkTicketAdd> pendingTickets;
    private GuiderCommissionBuilder ticketSender;
    /**
     * Defaults to 20; run lowers it to 5 when the network type is 2, and nothing raises it again.
     */
    private int batchSize = 20;
    /**
     * Volatile so that stop, called from another thread, is seen by the worker loop and upload
     * methods.
     */
    private volatile boolean isRunning = true;

    @Override
    public void start() {
        LogUtil2.printLong("QQQQQQQ DataUploaderFun start");
        ticketDao = TicketDao.getInstance();
        ticketRecordDao = TicketItemDao.getInstance();
        couponDao = CreateCouponTable.getInstance();
        handoverDao = HandoverDao.getInstance();
        ticketSender = new GuiderCommissionBuilder();
        // The thread is started only after the DAOs and sender are assigned, because run and the
        // upload methods read them.
        new Thread(this).start();
    }

    @Override
    public void stop() {
        LogUtil2.printLong("QQQQQQQ DataUploaderFun stop");
        // No interrupt is sent, so the loop only stops at its next isRunning check, which can come
        // after a pending request or a sleep of up to 10 seconds.
        isRunning = false;
    }

    /**
     * 按sentState取出一批订单上传
     */
    private boolean uploadTicketsByState(int state) {
        // Loads every ticket in this state, but at most batchSize go out per call. For example, 47
        // pending with batchSize 20 sends 20 now, and uploadPendingTickets keeps calling back for
        // the rest.
        pendingTickets = ticketDao.queryTicketAdds("sentState=?", new String[]{state + ""});
        List<SdkTicketAdd> uploadList = new LinkedList<>();
        if (pendingTickets.size() > batchSize) {
            // subList is a view backed by pendingTickets, so clearing the batch after success also
            // removes those tickets from pendingTickets.
            uploadList = pendingTickets.subList(0, batchSize);
        } else if (pendingTickets.size() > 0) {
            uploadList = pendingTickets;
        }

        if (uploadList.size() > 0) {
            uploadTicketBatch(uploadList, state);
        }

        // Always true whatever happened to the batch; callers re-query the counts instead.
        return true;
    }

    /**
     * 上传一批订单，成功后按是否反结把状态改为5或0；
     * 失败时如有多单就一单一单上传，失败的改为6，只有一单则直接改为6
     *
     * @param batch 上传批次
     * @return 整批上传失败时为false
     */
    private boolean uploadTicketBatch(List<SdkTicketAdd> batch, int state) {
        if (batch.size() > 0) {
            // Items are filled in before the isRunning check, so this work is done even when the
            // upload is then skipped.
            TicketSync.fillTicketAddItems(ticketSender, batch);
            if (isRunning) {
                // postTickets returns 1 on success, 4 without a network, and otherwise a
                // requestUpload code; only 1 counts as success here.
                int uploadResult = postTickets(batch);
                if (uploadResult == 1) {
                    HashMap<Long, Integer> ticketInfoMap = new HashMap<Long, Integer>(batch.size());
                    for (SdkTicketAdd sdkTicketAdd : batch) {

                        int resultState;

                        // Successful tickets move to 5 if reversed and to 0 otherwise;
                        // reuploadReversedTickets later picks up both states.
                        if (sdkTicketAdd.getReversedFlag()) {  // 已反结
                            resultState = 5;
                        } else {
                            resultState = 0;
                        }

                        ticketDao.updateSentState(sdkTicketAdd, resultState);
                        ticketInfoMap.put(sdkTicketAdd.getUid(), resultState);
                    }
                    // Clearing the batch also empties the matching range of pendingTickets when
                    // the batch is its subList view.
                    batch.clear();

                    notifyTicketUploaded(ticketInfoMap);
                    return true;
                } else {  // 上传失败后，一单一单的传吧
                    List<SdkTicketAdd> singleTicketList;
                    // A failed batch of several tickets is retried one ticket at a time, so one
                    // bad ticket cannot block the others.
                    if (batch.size() > 1) {
                        LogUtil2.printLong("multi");
                        singleTicketList = new ArrayList<SdkTicketAdd>(1);
                        for (int i = 0; i < batch.size(); i++) {
                            singleTicketList.clear();
                            SdkTicketAdd sdkTicketAdd = batch.get(i);
                            singleTicketList.add(sdkTicketAdd);

                            int resultState;
                            HashMap<Long, Integer> ticketInfoMap = new HashMap<Long, Integer>(1);
                            int singleUploadResult = postTickets(singleTicketList);
                            if (singleUploadResult == 1) {

                                if (sdkTicketAdd.getReversedFlag()) {  // 已反结
                                    resultState = 5;
                                } else {
                                    resultState = 0;
                                }
                                ticketDao.updateSentState(sdkTicketAdd, resultState);

                            } else {
                                // Any code other than 1, including 4 for no network, marks the
                                // ticket 6, which uploadFailedTickets retries on later passes.
                                resultState = 6;
                            }

                            ticketDao.updateSentState(sdkTicketAdd, resultState);
                            ticketInfoMap.put(sdkTicketAdd.getUid(), resultState);

                            // Each ticket's outcome is posted on its own, right after its upload.
                            notifyTicketUploaded(ticketInfoMap);

                            // Waits 5 seconds between single uploads, so a batch of 20 that failed
                            // takes at least 100 seconds here.
                            SystemClock.sleep(5000);
                        }
                    } else {
                        LogUtil2.printLong("only one");

                        // A batch of one is not retried; it goes straight to state 6.
                        SdkTicketAdd sdkTicketAdd = batch.get(0);
                        ticketDao.updateSentState(sdkTicketAdd, 6);
                        HashMap<Long, Integer> ticketInfoMap = new HashMap<Long, Integer>(1);
                        ticketInfoMap.put(sdkTicketAdd.getUid(), 6);
                        notifyTicketUploaded(ticketInfoMap);
                    }

                    // Waits a further 10 seconds after any failed batch before returning.
                    SystemClock.sleep(10000);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 2.上传待传订单
     */
    private void uploadPendingTickets() {
        // Sends state-1 batches until none remain. Progress is ensured because every sent ticket
        // leaves state 1, either as 0 or 5 on success or as 6 on failure.
        while (isRunning) {
            if (ticketDao.getTicketCountBySentState(1) > 0) {
                uploadTicketsByState(1);

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // Offline unpack requests are sent only once no state-1 tickets remain, and then
                // the loop ends for this pass.
                uploadUnpackRequests();
                break;
            }
        }
    }

    /**
     * 2.再次上传已经反结的数据
     */
    private void reuploadReversedTickets() {
        List<Ticket> reversedList;
        try {
            // Picks reversed tickets whose sentState is 8 (an earlier reversal failure), 0 or 5.
            // Success moves them to 4, which this query excludes, so each reversal is sent only
            // until it succeeds.
            String sql = "reversed=? AND (sentState=? OR sentState=? OR sentState=?)";
            reversedList = ticketDao.queryTickets(sql, new String[]{
                    "1", "8", "0", "5"});
        } catch (Exception ex) {
            ex.printStackTrace();

            // A failing query is treated as an empty list, so the step is skipped for this pass.
            reversedList = new ArrayList<>(0);
        }

        if (reversedList.size() > 0) {
            if (!isRunning) {
                return;
            }

            int resultState;
            // The whole list is sent in a single request, with no batch limit.
            boolean reuploadResult = reverseTickets(reversedList);
            if (reuploadResult) {
                HashMap<Long, Integer> ticketInfoMap = new HashMap<Long, Integer>(reversedList.size());
                for (Ticket ticket : reversedList) {

                    resultState = 4;

                    ticket.setSentState(resultState);
                    ticketDao.updateTicket(ticket);
                    ticketInfoMap.put(ticket.getSdkTicket().getUid(), resultState);
                }

                notifyTicketUploaded(ticketInfoMap);
            } else {  // 上传失败后，一单一单的传吧

                // On a group failure each ticket is resent alone. Failures get state 8, which the
                // query above selects again, so they are retried on every pass until they succeed.
                List<Ticket> singleTicketList = new ArrayList<Ticket>(1);
                for (int i = 0; i < reversedList.size(); i++) {
                    singleTicketList.clear();

                    Ticket ticket = reversedList.get(i);
                    singleTicketList.add(ticket);

                    HashMap<Long, Integer> ticketInfoMap = new HashMap<Long, Integer>(1);

                    reuploadResult = reverseTickets(singleTicketList);
                    if (reuploadResult) {
                        resultState = 4;

                        ticket.setSentState(resultState);
                        ticketDao.updateTicket(ticket);
                    } else {
                        resultState = 8;

                        ticket.setSentState(resultState);
                        ticketDao.updateTicket(ticket);
                    }
                    ticketInfoMap.put(ticket.getSdkTicket().getUid(), resultState);

                    notifyTicketUploaded(ticketInfoMap);


                    // Waits 5 seconds between single reversal uploads.
                    SystemClock.sleep(5000);
                }
            }

        }

    }

    /**
     * 3.上传待传优惠券
     */
    public boolean uploadCoupons() {
        String condition = "sendState=?";

        // Only coupons with sendState 0 are sent, one request per coupon.
        List<SdkCreateCoupon> couponList = couponDao.queryCoupons(condition, new String[]{
                "0"});
        if (couponList.size() > 0) {
            int sendResult;
            for (SdkCreateCoupon coupon : couponList) {
                sendResult = sendCoupon(coupon);
                // Code 1 marks the coupon sent. Codes 0, 2, 3 and 4 leave the row unchanged, so it
                // is retried on the next pass.
                if (sendResult == 1) {
                    coupon.setSendState(1);
                    CreateCouponTable.getInstance().updateCoupon(coupon);
                } else if (sendResult == 5) {
                    // Code 5 counts attempts. For example, sendCnt 2 becomes 3, which reaches the
                    // limit and sets sendState -1, so the coupon is no longer queried.
                    short newSendCnt = (short) (coupon.getSendCnt() + 1);
                    coupon.setSendCnt(newSendCnt);

                    if (newSendCnt >= 3) {
                        coupon.setSendState(-1);
                    }
                    CreateCouponTable.getInstance().updateCoupon(coupon);
                } else if (sendResult == 6) {
                    // Code 6 stops the coupon at once, whatever its count.
                    coupon.setSendState(-1);
                    CreateCouponTable.getInstance().updateCoupon(coupon);
                }
            }
        }

        // Always true; per-coupon outcomes are recorded only in the table.
        return true;
    }

    /**
     * 4.上传待传营业记录
     */
    private void uploadHandovers() {
        String condition = "status=?";
        String[] conditionValues = new String[]{"0"};
        // uploadHandover sets status 1 on success, so failed handovers stay at 0 and are resent on
        // the next pass.
        List<SdkHandover> handovers = handoverDao.queryHandovers(condition, conditionValues);
        if (handovers.size() > 0) {
            for (SdkHandover sdkHandover : handovers) {
                uploadHandover(sdkHandover);
            }
        }
    }

    /**
     * 7.上传中间状态无法上传订单
     */
    private void uploadFailedTickets() {
        // Sends only one batch of failed tickets per pass. If that batch fails again, its tickets
        // go back to state 6 and the 10-second failure pause applies.
        if (ticketDao.getTicketCountBySentState(6) > 0) {
            uploadTicketsByState(6);
            SystemClock.sleep(100);
        }
    }

    /**
     * 上传操作日志，成功后删除本地记录
     */
    private boolean uploadOperateLogs() {
        // Every stored log goes out in one request, and the logs are deleted only after that
        // request returns 1.
        List<OperateLog> operateLogs = OperateLogDao.getInstance().queryAll();
        LogUtil2.printLong("sendOperateLog...........check...");

        boolean result = false;
        int uploadState = 0;
        if (operateLogs != null && operateLogs.size() > 0) {

            String newOperateLogsUrl = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/ticket/addOperateLogs");
            // Starts from a copy of the shared extras so the shared map is not changed;
            // requestUpload merges the extras in again.
            Map<String, Object> paramMap = new HashMap<>(ApiUrlConfig.extras);
            paramMap.put("operateLogs", OperateLogger.convertLogsToMaps(operateLogs));
            paramMap.put("applyErrorReceive", 1);

            uploadState = requestUpload(newOperateLogsUrl, paramMap, 30000);
            if (uploadState == 1) {
                for (int i = 0; i < operateLogs.size(); i++) {
                    OperateLogDao.getInstance().deleteLog(operateLogs.get(i));
                }
            }
        }

        if (uploadState == 1) {
            result = true;
        }

        return result;
    }

    private void uploadOfflineRecords() {
        // The whole offline-record step, including operate logs, is skipped for this pass while
        // the keyboard is showing.
        if (KeyboardUtil.isKeyboardShowing()) {
            return;
        }

        uploadOperateLogs();

        // Hang orders still at upload state 0; uploadHangOrder moves them to 1 or 2.
        ArrayList<HangOrderRecord> hangOrderRecords = HangOrderDao.getInstance().queryHangOrderRecords("status=?", new String[]{0 + ""});
        if (ListUtil.isNotEmpty(hangOrderRecords)) {

            for (HangOrderRecord record : hangOrderRecords) {
                uploadHangOrder(record);
            }
        }

        // Reads every operate record with no filter; uploadOperateRecord deletes the ones that
        // succeed, and the rest are resent on each pass.
        ArrayList<OperateDtoRecord> operateDtoRecords = OperateDtoDao.getInstance().queryRecords(null, null);
        if (ListUtil.isNotEmpty(operateDtoRecords)) {
            for (OperateDtoRecord record : operateDtoRecords) {
                uploadOperateRecord(record);
            }
        }
    }

    @Override
    public void run() {
        while (isRunning) {
            // Without an online device the whole pass is skipped, and the loop just waits for the
            // next one.
            if (NetworkUtils.hasOnlineDevice()) {

                int networkType = NetworkUtils.getNetworkType();
                // Network type 2 shrinks ticket batches to 5 from then on; the value is never
                // restored.
                if (networkType == 2) {
                    batchSize = 5;
                }

                // Pending tickets go first. Tickets just marked 0 or 5 can then match the reversal
                // query in the same pass, if their reversed column is 1.
                uploadPendingTickets();
                reuploadReversedTickets();

                uploadCoupons();
                uploadHandovers();

                uploadFailedTickets();

                uploadOfflineRecords();
            }

            try {
                // Waits 8 seconds between passes.
                Thread.sleep(5000 + 3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传一批ticket，一次性的
     */
    private int postTickets(List<SdkTicketAdd> tickets) {
        // The 5-second wait before returning 4 keeps an offline caller from retrying in a tight
        // loop; uploadTicketBatch treats 4 as failure.
        if (!NetworkUtils.hasOnlineDevice()) {// 没网络。不请求
            LogUtil2.printLong("EEEEE NONET");
            try {
                Thread.sleep(5000);    // 是防止无网络无休止重连的
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return 4;
        }

        // Sends only the tickets list here; requestUpload adds the shared extras.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("tickets", tickets);

        int result = requestUpload(ApiUrlConfig.ticketAddUrl, paramMap, 30000);
        return result;
    }

    /**
     * 上传反结订单
     */
    private boolean reverseTickets(List<Ticket> tickets) {

        // Returns false after the same 5-second wait when offline, so callers mark the tickets 8.
        if (!NetworkUtils.hasOnlineDevice()) {// 没网络。不请求
            LogUtil2.printLong("EEEEE NONET");
            try {
                Thread.sleep(5000);    // 是防止无网络无休止重连的
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return false;
        }

        List<SdkReverTicketItem> reverTicketItems = new LinkedList<>();
        for (Ticket ticket : tickets) {
            SdkReverTicketItem item = new SdkReverTicketItem();
            item.setTicketUid(ticket.getSdkTicket().getUid());

            Long reverCashierUid = ticket.getReverCashierUid();
            // A missing or zero reversal cashier falls back to the cashier of the original ticket,
            // so the field is never sent empty.
            if (reverCashierUid == null || reverCashierUid == 0) {  // 空不行，要发送
                reverCashierUid = ticket.getSdkTicket().getSdkCashier().getUid();
            }
            item.setCashierUid(reverCashierUid);

            String reverTime = ticket.getReverTime();
            // A missing or empty reversal time is replaced with the current time.
            if (reverTime == null || reverTime.equals("")) {
                reverTime = DateUtils.getNowDateTimeString();
            }
            item.setReverTime(reverTime);

            String reverRemark = ticket.getReverRemark();
            if (reverRemark == null) {
                reverRemark = "";
            }
            item.setRemark(reverRemark);

            reverTicketItems.add(item);
        }

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("reverTicketItems", reverTicketItems);

        int result = requestUpload(ApiUrlConfig.buildUrl("auth/tickets/reverse/v2"), paramsMap, 30000);
        boolean reverseResult = false;
        if (result == 1) {
            reverseResult = true;
        }

        // Only after a successful reversal, and only when a logged-in member exists, the member is
        // re-fetched asynchronously. The boolean returned below does not wait for that fetch.
        if (reverseResult && GlobalState.checkoutContext != null && GlobalState.checkoutContext.sellingData != null && GlobalState.checkoutContext.sellingData.loginMember != null) {
            // 如果有登录了的会员信息，反结成功后，刷新当前会员
            String customerUid = String.valueOf(GlobalState.checkoutContext.sellingData.loginMember.getUid());
            CustomerApi.queryCustomerByUidAsync(customerUid, PosApplication.getInstance(), new ApiCallback() {
                @Override
                public void success(ApiRespondData respondData) {
                    SdkCustomer newCustomer = (SdkCustomer) respondData.getResult();
                    if (newCustomer != null) {
                        // Replaces the global member and posts a type-13 CustomerEvent so
                        // listeners can refresh.
                        GlobalState.checkoutContext.sellingData.loginMember = newCustomer;

                        CustomerEvent customerEvent = new CustomerEvent();
                        customerEvent.setType(13);
                        BusProvider.getInstance().post(customerEvent);

                        LogUtil2.printLong("lll----->会员刷新成功");
                    }
                }

                @Override
                public void error(ApiRespondData apiRespondData) {
                    LogUtil2.printLong("lll------->会员数据刷新异常" + apiRespondData.getAllErrorMessage());
                }
            });
        }

        return reverseResult;
    }

    private int sendCoupon(SdkCreateCoupon coupon) {
        // Checks for network types 1 and 2 instead of an online device. Any other type returns 4,
        // which uploadCoupons leaves as pending.
        int networkType = NetworkUtils.getNetworkType();
        if (networkType != 2 && networkType != 1) {// 没网络。不请求
            LogUtil2.printLong("EEEEE NONET");

            return 4;
        }

        Map<String, Object> paramMap = new HashMap<>();
        // The request body is built from the coupon's map form; requestUpload adds the extras.
        paramMap.putAll(KeyboardUtil.toCouponMap(coupon));
        int result = requestUpload(ApiUrlConfig.buildUrl("auth/promotioncouponcode/add/"), paramMap, 30000);

        return result;
    }

    private boolean uploadHandover(SdkHandover handover) {
        int networkType = NetworkUtils.getNetworkType();
        // When offline, returns false without a request, and the handover stays at status 0.
        if (networkType != 2 && networkType != 1) {// 没网络。不请求
            LogUtil2.printLong("EEEEE NONET");

            return false;
        }

        boolean uploadResult = false;
        int result;
        Map<String, Object> paramMap = new HashMap<>();
        // Action 0 replays a cashier sign-in with job number, password and login time. Any other
        // action uploads a handover with its amounts and times.
        if (handover.getAction() == 0) {
            paramMap.put("edition", GlobalState.getEdition());
            paramMap.put("cashierJobNumber", handover.getJobNumber());
            paramMap.put("cashierPassword", handover.getPassword());
            paramMap.put("loginDatetime", handover.getStartDatetime());

            result = requestUpload(ApiUrlConfig.buildUrl("auth/pad/cashier/signin/"), paramMap, 30000);
            if (result == 1) {
                uploadResult = true;
            }
        } else {
            paramMap.put("cashierUid", handover.getCashierUid());
            paramMap.put("revolvingAmount", handover.getRevolvingAmount());
            paramMap.put("startDatetime", handover.getStartDatetime());
            paramMap.put("endDatetime", handover.getEndDatetime());
            // For a blind handover, a one-element cashierInputAmount list is added, built from 1
            // and the recorded real cash.
            if (handover.getCashierData() != null && handover.getCashierData().isBlindHandover()) {
                CashierInputAmount cashierInputAmount = new CashierInputAmount(1, handover.getCashierData().getRealCash());
                List<CashierInputAmount> cashierInputAmounts = new ArrayList<>(1);
                cashierInputAmounts.add(cashierInputAmount);
                paramMap.put("cashierInputAmount", cashierInputAmounts);

            }

            result = requestUpload(ApiUrlConfig.buildUrl("auth/pad/cashier/handover/"), paramMap, 30000);
            if (result == 1) {
                uploadResult = true;
            }
        }

        if (uploadResult) {
            // Only success moves the record to status 1; every failure code leaves it for the next
            // pass.
            HandoverDao.getInstance().updateStatus(handover.getId(), 1);
        }
        return uploadResult;
    }

    /**
     * 通用的uploadResult
     */
    private int requestUpload(String url, Map<String, Object> paramsMap, int timeoutMs) {

        // 日志中不输出收银员密码
        Map<String, Object> logMap = new HashMap<>(paramsMap);
        if (logMap.containsKey("cashierPassword")) {
            logMap.put("cashierPassword", "***");
        }
        LogUtil2.printLong("getUploadResult url = " + url + ", map = " + JsonUtil.getInstance().toJson(logMap));
        int result;
        // Extras are merged into the caller's map after logging, so the log omits them and the
        // caller's map is changed.
        paramsMap.putAll(ApiUrlConfig.extras);

        SyncApiRequest<ApiRespondData> syncRequest;
        RequestFuture<ApiRespondData> future = RequestFuture.newFuture();
        syncRequest = new SyncApiRequest<ApiRespondData>(url, paramsMap, null, future, GlobalState.valririoAccount.getValririoTocken().getAccessToken());

        // The tag lets the cancelAll below drop this class's requests after a failure.
        syncRequest.setTag("DataUploader");
        PosApplication.getRequestQueue().add(syncRequest);
        try {
            // Blocks the worker thread for up to timeoutMs; a timeout falls through to the cancel
            // below and the method returns 0.
            ApiRespondData respondData = future.get(timeoutMs, TimeUnit.MILLISECONDS);
            LogUtil2.printLong("XXXX getUploadResult.respondData = " + JsonUtil.getInstance().toJson(respondData));
            if (!respondData.isSuccess()) {
                String errorMessage = respondData.getAllErrorMessage();
                if (errorMessage != null) {
                    // Known server messages map to fixed codes: parameter error 2, too-frequent
                    // calls 3, unknown coupon error 5, expired coupon 6. Any other message, or
                    // none, gives 2.
                    if (ErrorMessageUtil.isRetryableError(respondData.getAllErrorMessage())) {
                        result = 1;  // 返回上传成功，本地不再重复发它
                    } else if (errorMessage.equals("请求参数错误")) {
                        result = 2;
                    } else if (errorMessage.equals("频繁调用")) {
                        result = 3;
                    } else if (errorMessage.equals("添加优惠券时发生未知错误")) {
                        result = 5;
                    } else if (errorMessage.equals("优惠券已过期")) {
                        result = 6;
                    } else {
                        result = 2;  // 这部分，表示在服务器那里，是无法校验通过的  所以呢，要换一个状态来表示
                    }
                } else {
                    result = 2;  // 这部分，表示在服务器那里，是无法校验通过的  所以呢，要换一个状态来表示
                }

            } else {
                result = 1;
            }

            return result;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on any exception, including timeout. Every request tagged DataUploader is
        // cancelled and 0 is returned, which each caller treats as not sent.
        PosApplication.getRequestQueue().cancelAll("DataUploader");

        return 0;
    }

    private void notifyTicketUploaded(HashMap<Long, Integer> ticketInfoMap) {

        // Listeners receive the uid-to-sentState map, with one entry or a whole batch per event.
        TicketUploadEvent event = new TicketUploadEvent(ticketInfoMap);
        BusProvider.getInstance().post(event);
    }

    /**
     * 重新上传离线保存的拆箱请求
     */
    public void uploadUnpackRequests() {
        // Each stored request is sent on its own and deleted only when its outcome is final.
        List<SdkCaseProductRequest> caseProductRequestList = CaseProductItemForOfflineDao.getInstance().queryRequests(null, null);
        for (SdkCaseProductRequest item : caseProductRequestList) {
            String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "/pos/v1/product/unPackByNeedStock");
            HashMap<String, Object> map = new HashMap<>(ApiUrlConfig.extras);
            map.put("unPackUid", item.getUnPackUid());
            map.put("caseItemProductUid", item.getCaseItemProductUid());
            map.put("atLeastNeedCaseItemProductStock", item.getAtLeastNeedCaseItemProductStock());
            map.put("createTime", item.getCreateTime());
            map.put("caseProductItemRuleUId", item.getCaseProductItemRuleUId());

            final Class<SdkCaseProductResponse[]> resultClass = SdkCaseProductResponse[].class;
            RequestFuture future = RequestFuture.newFuture();
            SyncApiRequest<ApiRespondData<SdkCaseProductResponse[]>> syncApiRequest = new SyncApiRequest<ApiRespondData<SdkCaseProductResponse[]>>(url, map, resultClass, future, GlobalState.valririoAccount.getValririoTocken().getAccessToken());
            // No automatic retry; a failed request stays stored and is resent on a later pass.
            syncApiRequest.setRetryPolicy(ApiRequest.createNoRetryPolicy30sAlt());
            PosApplication.getRequestQueue().add(syncApiRequest);
            try {
                ApiRespondData<SdkCaseProductResponse[]> respondData = (ApiRespondData<SdkCaseProductResponse[]>) future.get(30000, TimeUnit.MILLISECONDS);
                if (respondData.isSuccess()) {
                    CaseProductItemForOfflineDao.getInstance().deleteByCaseItemProductUid(item);
                    LogUtil2.logError("dev", "CaseForOffline 删除成功");
                } else {
                    // A transport error keeps the record for a later pass.
                    if (respondData.getVolleyError() != null) {
                        continue;
                    }
                    int errorCode = respondData.getErrorCode();
                    LogUtil2.logError("dev", "errorCOde >>> " + errorCode);
                    // Only error codes 5011 to 5016 are treated as final. Those records are
                    // deleted like successes, and any other error code keeps the record.
                    if (errorCode != 5011
                            && errorCode != 5012
                            && errorCode != 5013
                            && errorCode != 5014
                            && errorCode != 5015
                            && errorCode != 5016){
                        continue;
                    }
                    CaseProductItemForOfflineDao.getInstance().deleteByCaseItemProductUid(item);
                    LogUtil2.logError("dev", "CaseForOffline 删除成功");

                    // Case results returned with a final error are passed on to CaseProductService
                    // for checking.
                    if (respondData.getResult() != null) {
                        SdkCaseProductResponse[] responses = respondData.getResult();
                        ArrayList<SdkCaseProductResponse> sdkCaseProductResultList = new ArrayList<>(Arrays.asList(responses));
                        if (ListUtil.isNotEmpty(sdkCaseProductResultList)) {
                            CaseProductService.checkCaseResults(sdkCaseProductResultList);
                        }
                    }
                }
            } catch (InterruptedException e) {
                // Interruption, failure or timeout keeps the record and moves on to the next one.
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean uploadHangOrder(HangOrderRecord record) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/hangOrder/addHangOrder");
        Map<String, Object> map = new HashMap<>(2);
        // The record object itself is the payload; the extras are added after the log line so the
        // log omits them.
        map.put("hangOrder", record);
        LogUtil2.printLong("uploadHangOrderRecord url = " + url + ", map = " + JsonUtil.getInstance().toJson(map));
        map.putAll(ApiUrlConfig.extras);

        // Uses a 10-second timeout. Code 1 sets upload state 1 and code 2 sets state 2. Any other
        // code leaves state 0, so the record is resent next pass.
        int result = requestUpload(url, map, 10000);
        boolean uploadResult = false;
        if (result == 1) {
            uploadResult = true;
            HangOrderDao.getInstance().updateUploadState(record.getUid(), 1);
        } else if (result == 2) {
            HangOrderDao.getInstance().updateUploadState(record.getUid(), 2);
        }

        return uploadResult;
    }

    private boolean uploadOperateRecord(OperateDtoRecord record) {
        // Type 0 cancels a whole hang order and type 1 cancels a single item; each uses its own
        // endpoint.
        int dtoType = record.getType();
        String url = null;
        if (dtoType == 0) {
            url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/hangOrder/cancelHangOrder");
        } else if (dtoType == 1) {
            url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/hangOrder/cancelHangOrderItem");
        }

        Map<String, Object> map = new HashMap<>(2);
        map.put("operateDto", record);
        LogUtil2.printLong("getUploadOperateRecord url = " + url + ", map = " + JsonUtil.getInstance().toJson(map));
        map.putAll(ApiUrlConfig.extras);

        int result = requestUpload(url, map, 10000);
        boolean uploadResult = false;
        if (result == 1) {
            uploadResult = true;

            // Cancelling a whole order removes all its operate records and the hang order itself.
            if (dtoType == 0) {
                OperateDtoDao.getInstance().deleteByHangOrderUid(record.getHangOrderUid());
                HangOrderDao.getInstance().deleteByUid(record.getHangOrderUid());
            } else if (dtoType == 1) { // 如果取消成功  挂单订单中删除这一笔记录
                // Cancelling an item removes only this record. The hang order is also deleted when
                // no receipt in GlobalState.hangReceipts has its uid.
                OperateDtoDao.getInstance().deleteRecord(record);
                boolean isExist = false;
                for (HangReceipt hangReceipt : GlobalState.hangReceipts) {
                    if (hangReceipt.getUid() == record.getHangOrderUid()) {
                        isExist = true;
                        break;
                    }
                }

                if (!isExist) { // 如果这一个订单没有，也删除挂单记录
                    HangOrderDao.getInstance().deleteByUid(record.getHangOrderUid());
                }

            }

        }

        // Failures keep the record, and uploadOfflineRecords resends it on the next pass.
        return uploadResult;
    }

}

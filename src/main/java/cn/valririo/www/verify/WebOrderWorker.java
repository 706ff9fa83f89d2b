/*
 * Background thread that takes takeout web orders from a shared queue and moves each one through
 * its server-side states according to the store's automation settings. run blocks on the queue and
 * hands each order to processOrder, which switches on the order's state and makes a blocking HTTP
 * call to receive, confirm, ship or complete it. On success applyOrderState stores the state the
 * server returned, posts an event, and usually re-enters processOrder, so one dequeued order can
 * pass through several steps before the next order is taken. On failure handleOrderFailure shows
 * the first server message and stores any returned state. Logistics orders are created through
 * createLogisticsOrder and onLogisticsCreated. All UI work is posted to the application's handler
 * because this thread does none directly.
 */
package cn.valririo.www.verify;

import android.text.TextUtils;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.config2.R;
import cn.valririo.www.customer.OrderProcessHelper;
import cn.valririo.www.database.CustomerTable;
import cn.valririo.www.database.TakeoutOrderDao;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.hardware.receipt.TicketPrintFormatter;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.SyncApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TakeOutOrderAutoEvent;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.TakeoutDeliverOrder;

import com.android.volley.toolbox.RequestFuture;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 执行网络订单
 */
public class WebOrderWorker extends Thread {


    /**
     * Owned by WebOrderExecutor, which can clear it from another thread at any time.
     */
    private LinkedBlockingQueue<ProductOrderAndItems> taskQueue;
    /**
     * Volatile so that a quit issued from another thread is seen by the run loop without extra
     * locking.
     */
    private volatile boolean mQuit = false;

    public WebOrderWorker(LinkedBlockingQueue<ProductOrderAndItems> taskQueue) {
        this.taskQueue = taskQueue;
    }

    /**
     * The flag alone would not wake a thread blocked in take, so the interrupt is also sent. If
     * the thread is inside a request instead, the interrupted future.get returns null and that
     * step ends silently.
     */
    public void quit() {
        mQuit = true;
        interrupt();
    }

    @Override
    public void run() {
        // The quit flag is checked only here and after an interrupted take, so an order that is
        // already being processed is finished before the thread exits.
        while (true) {
            if (mQuit) {
                return;
            }
            final ProductOrderAndItems orderAndItems;

            try {
                LogUtil2.logError("chl", "queue Take！！！！！！！！！！！！！");
                // Blocks until an order is available; this is where an idle worker waits.
                orderAndItems = taskQueue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
                LogUtil2.logError("chl", "InterruptedException!!!!!!!!!!!!!!!");
                // An interrupt without quit counts as spurious, and the loop goes back to waiting.
                if (mQuit)
                    return;
                else
                    continue;
            }
            // Runs on this thread. The next order is not taken until this call and all of its
            // recursive steps return.
            processOrder(orderAndItems);
        }
    }


    /**
     * Dispatches on state 0, 1, 2, 5, 8, 100, 102 or 103. Any other state, or a null order, does
     * nothing. Each successful server call feeds the new state back in through applyOrderState, so
     * the order keeps advancing until the server returns a state whose branch makes no further
     * call, or until a completion ends the chain. For example, if the receive call for state 0
     * returns state 1, the confirm branch runs right away when auto confirm is on.
     */
    private void processOrder(final ProductOrderAndItems orderAndItems) {
        if (orderAndItems != null) {
            int state = orderAndItems.getState();
            LogUtil2.logError("chl", "一键设置  state  = " + state);
            String orderNo = orderAndItems.getOrderNo();
            int id = orderAndItems.getId();

            switch (state) {
                case 0:
                    // 新订单接收状态
                    {
                        // A new order is always acknowledged, regardless of any setting.
                        ApiRespondData<OrderStateResult> apiRespondData = requestNewOrderReceived(orderNo);
                        if (apiRespondData != null) {
                            if (apiRespondData.isSuccess()) {
                                applyOrderState(orderAndItems, apiRespondData, false, false);
                            } else {
                                handleOrderFailure(orderAndItems, apiRespondData);
                            }
                        }
                    }

                    break;
                case 1:
                    // 确认订单
                    if (SettingsStore.isAutoConfirmOrder()) {
                        // When auto confirm is off, the order is left at state 1 for manual
                        // handling.
                        ApiRespondData<OrderStateResult> apiRespondData = requestNewOrderConfirm(orderNo);
                        if (apiRespondData != null) {
                            if (apiRespondData.isSuccess()) {
                                applyOrderState(orderAndItems, apiRespondData, false, false);
                            } else {
                                handleOrderFailure(orderAndItems, apiRespondData);
                            }
                        }
                    }

                    break;
                case 2:
                    // 完成订单
                    if (SettingsStore.isAutoCompleteOrder()) {
                        // Only orders with pay type 2 are completed automatically; any other pay
                        // type leaves the order unchanged.
                        if (orderAndItems.getPayType().intValue() == 2) {
                            try {
                                // Pauses for one second before the customer lookup. An interrupt
                                // only shortens the wait and does not stop processing.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            String customerNumber = orderAndItems.getCustomerNumber();

                            if (!TextUtils.isEmpty(customerNumber)) {
                                ApiRespondData<SdkCustomerSearch> queryApiRespondData = queryCustomerByNumber(customerNumber);
                                // Completion is requested only when this lookup succeeds. A failed
                                // or null lookup leaves the order at state 2 with no message.
                                if (queryApiRespondData != null && queryApiRespondData.isSuccess()) {

                                    List<SdkCustomer> customers = queryApiRespondData.getResult().getSdkCustomers();
                                    for (SdkCustomer customer : customers) {
                                        // Only the first customer whose number matches exactly is
                                        // stored with the order number. If none match, nothing is
                                        // stored, but completion is still requested.
                                        if (customer.getNumber().equals(orderAndItems.getCustomerNumber())) {
                                            TicketCustomer ticketCustomer = new TicketCustomer(customer, orderAndItems.getOrderNo());
                                            CustomerTable.getInstance().insert(ticketCustomer);
                                            break;
                                        }
                                    }
                                    // Passing isComplete as true ends the chain here, because
                                    // applyOrderState does not recurse after a completion.
                                    ApiRespondData<OrderStateResult> apiRespondData = requestComplete(orderNo);
                                    if (apiRespondData != null) {
                                        if (apiRespondData.isSuccess()) {
                                            applyOrderState(orderAndItems, apiRespondData, false, true);
                                        } else {
                                            handleOrderFailure(orderAndItems, apiRespondData);
                                        }
                                    }
                                }
                            } else {
                                // Without a customer number, the lookup is skipped and completion
                                // is requested directly.
                                ApiRespondData<OrderStateResult> apiRespondData = requestComplete(orderNo);
                                if (apiRespondData != null) {
                                    if (apiRespondData.isSuccess()) {
                                        applyOrderState(orderAndItems, apiRespondData, false, true);
                                    } else {
                                        handleOrderFailure(orderAndItems, apiRespondData);
                                    }
                                }
                            }
                        }
                    }

                    break;
                case 5:
                case 8:
                    // Three exclusive paths are checked in order. Auto accept, for delivery types
                    // other than 3, stores state 100 locally, posts an event and prints before
                    // shipping. Otherwise auto ship jumps to state 100. Otherwise auto complete
                    // jumps to state 2. With none of these settings on, the order stays as it is.
                    if (SettingsStore.isAutoAcceptOrder() && orderAndItems.getDeliveryType().intValue() != 3) {
                        // 先修改状态，再继续自动处理
                        orderAndItems.setState(100);

                        // The state is persisted and announced before any network call, so the UI
                        // shows the order as accepted even if the later ship request fails.
                        TakeoutOrderDao.getInstance().updateState(id, 100);
                        postEvent(new TakeOutOrderAutoEvent(orderNo, 100));
                        // Print jobs are dispatched before shipping is attempted.
                        OrderProcessHelper.dispatchPrintJobsDefault(orderAndItems);
                        // 休眠0.1秒
                        try {
                            // Brief pause before the order continues into the ship branch; an
                            // interrupt is swallowed and processing goes on.
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        processOrder(orderAndItems);
                    } else if (SettingsStore.isAutoShipOrder()) {
                        // Unlike the branch above, state 100 is set only in memory, with no
                        // database write, event or printing.
                        orderAndItems.setState(100);
                        processOrder(orderAndItems);
                    } else if (SettingsStore.isAutoCompleteOrder()) {
                        // Jumping straight to state 2 skips shipping; the completion branch still
                        // needs auto complete and pay type 2 to act.
                        orderAndItems.setState(2);
                        processOrder(orderAndItems);
                    }
                    break;
                case 100:
                    // 自动发货
                    if (SettingsStore.isAutoShipOrder()) {
                        // For split orders, the number of configured delivery entries decides what
                        // happens. One entry ships directly, two entries look at the type of the
                        // second entry, and any other count, including zero, asks the UI to choose
                        // a delivery type while the order waits.
                        if (OrderProcessHelper.shouldSplitByDelivery(orderAndItems)) {
                            if (GlobalState.deliverBeans.size() == 1) {
                                // 只有一种配送方式，直接发货
                                ApiRespondData<OrderStateResult> apiRespondData = requestShip(orderNo);
                                if (apiRespondData != null) {
                                    if (apiRespondData.isSuccess()) {
                                        applyOrderState(orderAndItems, apiRespondData, true, false);
                                    } else {
                                        handleOrderFailure(orderAndItems, apiRespondData);
                                    }
                                }
                            } else if (GlobalState.deliverBeans.size() == 2) {
                                // 需要判断配送类型
                                int deliverType = GlobalState.deliverBeans.get(1).getTypeId();
                                // Type 2 ships directly, type 4 asks the UI to pick goods for
                                // delivery, and any other type creates a logistics order.
                                switch (deliverType) {
                                    case 2: {
                                        ApiRespondData<OrderStateResult> apiRespondData = requestShip(orderNo);
                                        if (apiRespondData != null) {
                                            if (apiRespondData.isSuccess()) {
                                                applyOrderState(orderAndItems, apiRespondData, true, false);
                                            } else {
                                                handleOrderFailure(orderAndItems, apiRespondData);
                                            }
                                        }
                                        break;
                                    }
                                    // Nothing is stored here; the order stays at state 100 until
                                    // the UI acts on it.
                                    case 4:
                                        // 通知界面处理该订单
                                        PosApplication.getInstance().getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                RefreshEvent refreshEvent = new RefreshEvent();
                                                refreshEvent.setType(RefreshEvent.TYPE_DELIVER_GOODS_SELECT);
                                                refreshEvent.setContent(orderAndItems.getOrderNo());
                                                BusProvider.getInstance().post(refreshEvent);
                                            }
                                        });
                                        break;
                                    default:
                                        // On success this moves the order to state 101, and
                                        // processOrder is not re-entered.
                                        createLogisticsOrder(orderAndItems);

                                        break;
                                }
                            } else {
                                // 通知界面处理该订单
                                PosApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        RefreshEvent refreshEvent = new RefreshEvent();
                                        refreshEvent.setType(RefreshEvent.TYPE_DELIVER_TYPE_SELECT);
                                        refreshEvent.setContent(orderAndItems.getOrderNo());
                                        BusProvider.getInstance().post(refreshEvent);
                                    }
                                });
                            }
                        } else {
                            // Orders that are not split ship directly, without looking at delivery
                            // entries.
                            ApiRespondData<OrderStateResult> apiRespondData = requestShip(orderNo);
                            if (apiRespondData != null) {
                                if (apiRespondData.isSuccess()) {
                                    applyOrderState(orderAndItems, apiRespondData, true, false);
                                } else {
                                    handleOrderFailure(orderAndItems, apiRespondData);
                                }
                            }
                        }
                    } else if (SettingsStore.isAutoCompleteOrder()) {
                        orderAndItems.setState(2);
                        processOrder(orderAndItems);
                    }
                    break;
                // Creates the logistics order without checking any setting.
                case 102:
                    // 创建物流订单
                    createLogisticsOrder(orderAndItems);

                    break;
                case 103:
                    // 发货
                    {
                        // Ships without checking any setting, using the same success and failure
                        // handling as the other ship calls.
                        ApiRespondData<OrderStateResult> apiRespondData = requestShip(orderNo);
                        if (apiRespondData != null) {
                            if (apiRespondData.isSuccess()) {
                                applyOrderState(orderAndItems, apiRespondData, true, false);
                            } else {
                                handleOrderFailure(orderAndItems, apiRespondData);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * The logistics uid is generated locally and sent with the request, and the same value is
     * stored when the request succeeds, so the local record and the server refer to the same id. A
     * null response, which comes from an empty order number, an interrupt or a request error, is
     * ignored without any message.
     */
    private void createLogisticsOrder(final ProductOrderAndItems orderAndItems) {
        long logisticsOrderUid = NumberUtil.generateUid();
        ApiRespondData<TakeoutDeliverOrder> apiRespondData = addLogisticsOrder(orderAndItems.getOrderNo(), logisticsOrderUid, orderAndItems.getCargoType());
        if (apiRespondData != null) {
            if (apiRespondData.isSuccess()) {
                onLogisticsCreated(orderAndItems, logisticsOrderUid, apiRespondData);
            } else {
                LogUtil2.logError("chl", "data status ==== " + apiRespondData.getStatus());
                final String[] messages = apiRespondData.getMessages();
                if (messages != null && messages.length > 0) {
                    PosApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first server message is shown; the toast has to be posted
                            // because this thread cannot touch the UI.
                            PosApplication.getInstance().showToastShort(messages[0]);
                        }
                    });
                }
            }
        }
    }

    /**
     * Marks the order as state 101 with logistics order type 0 and the platform the server
     * returned. It writes the whole record rather than just the state, then posts an event
     * carrying the uid and platform. Orders with delivery type 0 or 4 are then handed to
     * processNewWebOrder. processOrder is not re-entered, and it has no branch for state 101.
     */
    private void onLogisticsCreated(ProductOrderAndItems orderAndItems, long logisticsOrderUid, ApiRespondData<TakeoutDeliverOrder> apiRespondData) {
        // 存库并发送event
        TakeoutDeliverOrder takeoutDeliverOrder = apiRespondData.getResult();
        orderAndItems.setState(101);
        orderAndItems.setLogisticsOrderUid(logisticsOrderUid);
        orderAndItems.setLogisticsOrderType(0);
        orderAndItems.setLogisticsPlatform(takeoutDeliverOrder.getLogisticsPlatform());
        TakeoutOrderDao.getInstance().update(orderAndItems);
        postEvent(new TakeOutOrderAutoEvent(orderAndItems.getOrderNo(), orderAndItems.getState(), orderAndItems.getLogisticsOrderUid(), orderAndItems.getLogisticsPlatform()));

        if (orderAndItems.getDeliveryType().intValue() == 0
                || orderAndItems.getDeliveryType().intValue() == 4) {

            OrderProcessHelper.processNewWebOrder(orderAndItems);
        }
    }


    /**
     * Persists the state returned by the server and mirrors it on the in-memory order, so the
     * recursive call below switches on that value. isSendShip runs processNewWebOrder for delivery
     * types 0 and 4. isComplete either prints the ticket, when the server reports isDirty 0 and
     * printing on completion is enabled, or shows an already checked out toast, and in both cases
     * deletes the hung web receipt.
     */
    private void applyOrderState(final ProductOrderAndItems orderAndItems, ApiRespondData<OrderStateResult> apiRespondData, boolean isSendShip, boolean isComplete) {
        // 处理： 存库， 发送event
        OrderStateResult orderStateResult = apiRespondData.getResult();
        int id = orderAndItems.getId();
        int state = orderStateResult.getState();
        int isDirty = orderStateResult.getIsDirty();
        // Database, object and event all take the server's state, not the state the request was
        // sent for.
        TakeoutOrderDao.getInstance().updateState(id, state);
        orderAndItems.setState(state);
        postEvent(new TakeOutOrderAutoEvent(orderAndItems.getOrderNo(), state));

        if (isSendShip) {
            if (orderAndItems.getDeliveryType().intValue() == 0
                    || orderAndItems.getDeliveryType().intValue() == 4) {

                OrderProcessHelper.processNewWebOrder(orderAndItems);
            }
        } else if (isComplete) {
            if (isDirty == 0) {
                // Products and ticket are built even when printing on completion is off.
                List<Product> products = OrderProcessHelper.buildProducts(orderAndItems);
                Ticket ticket = OrderProcessHelper.buildTicketFromItems(orderAndItems, null);
                if (SettingsStore.isPrintOnComplete()) {
                    PrintService.getInstance().addJob(new TicketPrintFormatter(ticket, products, 0, null));
                }
            } else {
                PosApplication.getInstance().getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        PosApplication.getInstance().showResToastShort(R.string.takeout_order_have_checkouted);

                    }
                });
            }

            // Runs whatever isDirty was, with the state that the server just returned.
            OrderProcessHelper.deleteWebHangReceipt(orderAndItems.getDeliveryType().intValue(),state, orderAndItems.getOrderNo());
        }
        // A completion ends the chain; every other success continues with the new state.
        if (!isComplete) {
            processOrder(orderAndItems);
        }

    }


    /**
     * Unlike applyOrderState, this writes only the database and deletes the hung receipt. The
     * in-memory order is not updated, no event is posted, and processOrder is not re-entered, so
     * the order stops advancing here.
     */
    private void handleOrderFailure(final ProductOrderAndItems orderAndItems, ApiRespondData<OrderStateResult> apiRespondData) {
        LogUtil2.logError("chl", "data status ==== " + apiRespondData.getStatus());
        final String[] messages = apiRespondData.getMessages();
        if (messages != null && messages.length > 0) {
            PosApplication.getInstance().getHandler().post(new Runnable() {

                @Override
                public void run() {
                    PosApplication.getInstance().showToastShort(messages[0]);

                }
            });
        }

        // 更新状态
        if (apiRespondData.getResult() != null) {
            OrderStateResult orderStateResult = apiRespondData.getResult();
            if (orderStateResult != null) {
                int state = orderStateResult.getState();
                TakeoutOrderDao.getInstance().updateState(orderAndItems.getId(), state);
                OrderProcessHelper.deleteWebHangReceipt(orderAndItems.getDeliveryType().intValue(),state, orderAndItems.getOrderNo());
            }
        }
    }

    /**
     * An empty order number returns null without any request, and callers treat that as nothing to
     * do.
     */
    private ApiRespondData<OrderStateResult> requestNewOrderReceived(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiUrlConfig.storeApiUrl + "pos/v1_02/order/NewOrderReceived";

            return requestOrderState(url, orderNo);
        } else {
            return null;
        }
    }

    private ApiRespondData<OrderStateResult> requestNewOrderConfirm(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiUrlConfig.storeApiUrl + "pos/v1_02/order/neworderconfirm";
            return requestOrderState(url, orderNo);
        } else {
            return null;
        }
    }

    /**
     * Builds the request body from a copy of the shared extras, so the fields added here never
     * leak into ApiUrlConfig.extras. The cargo fields are sent only when a cargo type is given,
     * and then number and weight are always sent as "0.0".
     */
    private ApiRespondData<TakeoutDeliverOrder> addLogisticsOrder(String webOrderNo, long logisticsOrderUid, Integer deliveryaddressType) {
        if (TextUtils.isEmpty(webOrderNo)) {
            return null;
        }

        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/logisticsOrder/addByProductOrder");
        Map<String, Object> body = new HashMap<String, Object>(ApiUrlConfig.extras);
        body.put("webOrderNo", webOrderNo);
        body.put("logisticsOrderUid", logisticsOrderUid);
        if (deliveryaddressType != null) {
            body.put("cargoType", deliveryaddressType);
            body.put("cargoNum", "0.0");
            body.put("cargoWeight", "0.0");
        }

        Class clazz = TakeoutDeliverOrder.class;
        // Volley's RequestFuture lets this thread block on get until the queued request delivers a
        // response or an error. An interrupt or an ExecutionException becomes a null return.
        RequestFuture<ApiRespondData> futrue = RequestFuture.newFuture();
        SyncApiRequest request = new SyncApiRequest(url, body, clazz, futrue,
                GlobalState.valririoAccount.getValririoTocken().getAccessToken());
        PosApplication.getRequestQueue().add(request);
        try {
            return futrue.get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Returns null for an empty order number; otherwise this is the shared state request against
     * the ship endpoint.
     */
    private ApiRespondData<OrderStateResult> requestShip(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiUrlConfig.storeApiUrl + "pos/v1_02/order/ship";
            return requestOrderState(url, orderNo);
        } else {
            return null;
        }
    }

    /**
     * Returns null for an empty order number; otherwise this is the shared state request against
     * the complete endpoint.
     */
    private ApiRespondData<OrderStateResult> requestComplete(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiUrlConfig.storeApiUrl + "pos/v1_02/order/complete";
            return requestOrderState(url, orderNo);
        } else {
            return null;
        }
    }

    /**
     * Does not check the number; its only caller has already rejected empty numbers.
     */
    private ApiRespondData<SdkCustomerSearch> queryCustomerByNumber(String number) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customer/queryCustomerPage");
        Map<String, Object> body = new HashMap<String, Object>(ApiUrlConfig.extras);
        body.put("number", number);

        Class clazz = SdkCustomerSearch.class;
        RequestFuture<ApiRespondData> futrue = RequestFuture.newFuture();
        SyncApiRequest request = new SyncApiRequest(url, body, clazz, futrue,
                GlobalState.valririoAccount.getValririoTocken().getAccessToken());
        PosApplication.getRequestQueue().add(request);
        try {
            return futrue.get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Common blocking call behind the receive, confirm, ship and complete endpoints. It sends the
     * shared extras plus the order number and expects an OrderStateResult. The get call has no
     * timeout of its own, so this thread waits until Volley finishes the request. An interrupt or
     * an execution error gives null.
     */
    private ApiRespondData<OrderStateResult> requestOrderState(String url, String orderNo) {

        Map<String, Object> body = new HashMap<String, Object>(ApiUrlConfig.extras);
        body.put("orderNo", orderNo);

        Class clazz = OrderStateResult.class;
        RequestFuture<ApiRespondData> futrue = RequestFuture.newFuture();
        SyncApiRequest request = new SyncApiRequest(url, body, clazz, futrue,
                GlobalState.valririoAccount.getValririoTocken().getAccessToken());
        PosApplication.getRequestQueue().add(request);
        try {
            return futrue.get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Posts through the application's handler, so bus subscribers receive the event on that
     * handler's thread instead of this worker thread.
     */
    private void postEvent(final TakeOutOrderAutoEvent event) {
        PosApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(event);
            }
        });
    }
}

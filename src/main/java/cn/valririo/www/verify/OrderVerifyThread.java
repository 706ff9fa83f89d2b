/*
 * Takes queued orders one at a time and walks each one through server-side state changes using
 * blocking HTTP calls. `dispatch` picks a call from the order's current state. On success,
 * `onStateResult` stores the state the server returns, announces it on the event bus and
 * dispatches again, so one order can pass through several steps in a row. A step ends the chain
 * when it stops re-dispatching or reaches a state with no case. Every request blocks this thread
 * on a Volley `RequestFuture`, while toasts and bus events are posted to the application's
 * handler.
 */
package cn.valririo.www.verify;

import android.text.TextUtils;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.customer.OrderProcessHelper;
import cn.valririo.www.config2.R;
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
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.TakeOutOrderAutoEvent;
import cn.valririo.www.service.clientdisplay.PrintService;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.TakeoutDeliverOrder;

import com.android.volley.toolbox.RequestFuture;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;

public class OrderVerifyThread extends Thread {

    /**
     * Shared with the dispatcher; this thread only takes from it.
     */
    private LinkedBlockingQueue<ProductOrderAndItems> taskQueue;

    /**
     * Volatile so the write made by `quit` on another thread is seen by the loop here.
     */
    private volatile boolean mQuit = false;

    public OrderVerifyThread(LinkedBlockingQueue<ProductOrderAndItems> taskQueue) {
        this.taskQueue = taskQueue;
    }


    /**
     * Sets the flag before interrupting so the catch around take() sees it and returns. The flag
     * is also checked before each take(), so an interrupt that lands during a sleep or a network
     * wait, though caught by those calls, still ends the loop once the current order is handled.
     */
    public void quit() {
        mQuit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!mQuit) {
            ProductOrderAndItems orderAndItems = null;
            try {
                LogUtil2.logError("chl", "queue Take！！！！！！！！！！！！！");
                // Blocks until an order arrives. If interrupted without `mQuit` set, the variable
                // stays null, nothing is dispatched and the loop waits again.
                orderAndItems = taskQueue.take();
            } catch (InterruptedException e) {
                e.printStackTrace();
                LogUtil2.logError("chl", "InterruptedException!!!!!!!!!!!!!!!");
                if (mQuit) {
                    return;
                }
            }

            if (orderAndItems != null) {
                dispatch(orderAndItems);
            }
        }
    }


    /**
     * Recursive: each successful step calls back in with the updated state. For example, state 0
     * calls `queryNewOrder`, and if the server answers with state 1 the next pass calls
     * `confirmNewOrder`. A null order returns at once.
     */
    private void dispatch(ProductOrderAndItems order) {
        if (order == null) {
            return;
        }

        int state = order.getState();
        LogUtil2.logError("chl", "一键设置  state  = " + state);
        String orderNo = order.getOrderNo();
        int orderId = order.getId();
        ApiRespondData<OrderStateResult> respondData;

        // A null response, from an empty order number or a failed or interrupted request, leaves
        // the order unchanged with no toast or event.
        switch (state) {
            case 0://新订单已接收
                respondData = queryNewOrder(orderNo);
                if (respondData != null) {
                    if (respondData.isSuccess()) {
                        onStateResult(order, respondData, false, false);
                    } else {
                        onStateError(order, respondData);
                    }
                }
                break;

            case 1://新订单确认
                respondData = confirmNewOrder(orderNo);
                if (respondData != null) {
                    if (respondData.isSuccess()) {
                        onStateResult(order, respondData, false, false);
                    } else {
                        onStateError(order, respondData);
                    }
                }
                break;

            case 102://物流下单
                requestLogistics(order);
                break;

            // States 5 and 8 are rewritten locally to 100 with no server call, then stored,
            // announced and printed. After a 100 ms pause, the recursive call handles state 100.
            case 5:
            case 8:
                state = 100;
                order.setState(state);
                TakeoutOrderDao.getInstance().updateState(orderId, state);
                postAutoEvent(orderNo, state);
                OrderProcessHelper.dispatchPrintJobsDefault(order);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                dispatch(order);
                break;

            case 100:
                // Only pay type 2 is handled here; any other pay type leaves the order at state
                // 100 with no request.
                if (order.getPayType() == 2) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String customerNumber = order.getCustomerNumber();
                    if (!TextUtils.isEmpty(customerNumber)) {
                        ApiRespondData<SdkCustomerSearch> respondData2 = queryCustomer(customerNumber);
                        // A failed or null customer lookup returns before completing, so the order
                        // stays at 100.
                        if (respondData2 == null || !respondData2.isSuccess()) {
                            return;
                        }
                        // Only the first customer whose number equals the order's number is stored
                        // against the order number.
                        for (SdkCustomer sdkCustomer : respondData2.getResult().getSdkCustomers()) {
                            if (sdkCustomer.getNumber().equals(order.getCustomerNumber())) {
                                TicketCustomer customer = new TicketCustomer(sdkCustomer, order.getOrderNo());
                                CustomerTable.getInstance().insert(customer);
                                break;
                            }
                        }


                        // Completion is requested whether or not a matching customer was found.
                        respondData = completeOrder(orderNo);
                        if (respondData != null) {
                            if (respondData.isSuccess()) {
                                onStateResult(order, respondData, false, true);
                            } else {
                                onStateError(order, respondData);
                            }
                        }
                    } else {
                        // With no customer number, the order is completed without any lookup.
                        respondData = completeOrder(orderNo);
                        if (respondData != null) {
                            if (respondData.isSuccess()) {
                                onStateResult(order, respondData, false, true);
                            } else {
                                onStateError(order, respondData);
                            }
                        }
                    }

                }
                break;

            case 103://商家发货
                // Passes `isShip` true, so on success delivery types 0 and 4 are processed before
                // re-dispatching.
                respondData = shipOrder(orderNo);
                if (respondData != null) {
                    if (respondData.isSuccess()) {
                        onStateResult(order, respondData, true, false);
                    } else {
                        onStateError(order, respondData);
                    }
                }
                break;

            default:
                break;
        }
    }


    /**
     * The logistics uid is generated locally and sent with the request, then kept on the order if
     * creation succeeds. A failure only logs the status and toasts the first message; the order's
     * state stays unchanged.
     */
    private void requestLogistics(final ProductOrderAndItems order) {
        long logisticsOrderUid = NumberUtil.generateUid();
        final ApiRespondData<TakeoutDeliverOrder> respondData = addLogisticsOrder(order.getOrderNo(), logisticsOrderUid, order.getCargoType());
        if (respondData != null) {
            if (respondData.isSuccess()) {
                onLogisticsCreated(order, logisticsOrderUid, respondData);
            } else {
                LogUtil2.logError("chl", "data status ==== " + respondData.getStatus());
                final String[] messages = respondData.getMessages();
                if (messages != null && messages.length > 0) {
                    PosApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            PosApplication.getInstance().showToastShort(messages[0]);
                        }
                    });
                }
            }
        }
    }


    /**
     * Sets state 101 locally instead of taking it from the server. It saves the whole order with
     * `update` because several logistics fields change at once, and it does not re-dispatch, so
     * the chain stops here.
     */
    private void onLogisticsCreated(ProductOrderAndItems order, long logisticsOrderUid, ApiRespondData<TakeoutDeliverOrder> respondData) {
        final TakeoutDeliverOrder result = respondData.getResult();
        int state = 101;
        order.setState(state);
        order.setLogisticsOrderUid(logisticsOrderUid);
        order.setLogisticsOrderType(0);
        order.setLogisticsPlatform(result.getLogisticsPlatform());
        TakeoutOrderDao.getInstance().update(order);
        postAutoEvent(order.getOrderNo(), order.getState());
        if (order.getDeliveryType() == 0 || order.getDeliveryType() == 4) {
            OrderProcessHelper.processNewWebOrder(order);
        }
    }


    /**
     * `isShip` and `isComplete` choose the follow-up work. The stored state always comes from the
     * server result, not from the step that was requested.
     */
    private void onStateResult(ProductOrderAndItems order, ApiRespondData<OrderStateResult> respondData, boolean isShip, boolean isComplete) {
        OrderStateResult result = respondData.getResult();
        int orderId = order.getId();
        int state = result.getState();
        int isDirty = result.getIsDirty();
        TakeoutOrderDao.getInstance().updateState(orderId, state);
        order.setState(state);
        postAutoEvent(order.getOrderNo(), state);

        if (isShip) {
            if (order.getDeliveryType() == 0 || order.getDeliveryType() == 4) {
                OrderProcessHelper.processNewWebOrder(order);
            }
        } else if (isComplete) {
            if (isDirty == 0) {
                List<Product> products = OrderProcessHelper.buildProducts(order);
                Ticket ticket = OrderProcessHelper.buildTicketFromItems(order, null);
                if (SettingsStore.isPrintReceiptEnabled()) {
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

            // Runs for every completion, after the print or toast branch, and the second event
            // carries a fixed code instead of the order's state.
            OrderProcessHelper.deleteWebHangReceipt(order.getDeliveryType(), state, order.getOrderNo());
            postAutoEvent(order.getOrderNo(), 543133);
        }

        // Every non-completing success re-dispatches, shipping included; completion is the only
        // success path that ends the chain.
        if (!isComplete) {
            dispatch(order);
        }
    }


    /**
     * Toasts the first server message if there is one. If the response still carries a state, it
     * writes that state to the database and clears the hang receipt. The in-memory order keeps its
     * old state and nothing is re-dispatched, so the chain ends here.
     */
    private void onStateError(ProductOrderAndItems order, final ApiRespondData<OrderStateResult> respondData) {
        LogUtil2.logError("chl", "data status ==== " + respondData.getStatus());
        final String[] messages = respondData.getMessages();
        if (messages != null && messages.length > 0) {
            PosApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    PosApplication.getInstance().showToastShort(messages[0]);
                }
            });
        }

        if (respondData.getResult() != null) {
            final OrderStateResult orderStateResult = respondData.getResult();
            if (orderStateResult != null) {
                final int state = orderStateResult.getState();
                TakeoutOrderDao.getInstance().updateState(order.getId(), state);
                OrderProcessHelper.deleteWebHangReceipt(order.getDeliveryType(), state, order.getOrderNo());
            }
        }

        // Posted on every error path, whether or not a state was stored.
        postAutoEvent(order.getOrderNo(), 43821);
    }


    // 新订单已接收
    private ApiRespondData<OrderStateResult> queryNewOrder(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiUrlConfig.storeApiUrl + "pos/v1_02/order/NewOrderReceived";
            return postOrderState(url, orderNo);
        }
        return null;
    }


    // 确认新订单
    private ApiRespondData<OrderStateResult> confirmNewOrder(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiUrlConfig.storeApiUrl + "pos/v1_02/order/neworderconfirm";
            return postOrderState(url, orderNo);
        }
        return null;
    }


    // 新增物流单
    private ApiRespondData<TakeoutDeliverOrder> addLogisticsOrder(String orderNo, long logisticsUid, Integer cargoType) {
        if (!TextUtils.isEmpty(orderNo)) {
            // Built with `joinPath` on `api2Url`, while the order-state calls append to
            // `storeApiUrl`.
            String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/logisticsOrder/addByProductOrder");
            // Copies the shared extras so the per-order keys are never written into
            // `ApiUrlConfig.extras`.
            HashMap<String, Object> extras = new HashMap<>(ApiUrlConfig.extras);
            extras.put("webOrderNo", orderNo);
            extras.put("logisticsOrderUid", logisticsUid);
            // Cargo fields are sent only when a cargo type is present, with count and weight fixed
            // to the strings "0.0".
            if (cargoType != null) {
                extras.put("cargoType", cargoType);
                extras.put("cargoNum", "0.0");
                extras.put("cargoWeight", "0.0");
            }

            Class<TakeoutDeliverOrder> clazz = TakeoutDeliverOrder.class;
            RequestFuture<ApiRespondData<TakeoutDeliverOrder>> future = RequestFuture.newFuture();
            SyncApiRequest<TakeoutDeliverOrder> request = new SyncApiRequest<>(url, extras, clazz, future, GlobalState.valririoAccount.getValririoTocken().getAccessToken());

            PosApplication.getRequestQueue().add(request);

            try {
                // `get` blocks with no timeout until Volley delivers. An interrupt from `quit` or
                // a request error is caught and gives null.
                return future.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return null;
        }
        return null;
    }

    // 商家发货
    private ApiRespondData<OrderStateResult> shipOrder(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiUrlConfig.storeApiUrl + "pos/v1_02/order/ship";
            return postOrderState(url, orderNo);
        }
        return null;
    }

    // 完成
    private ApiRespondData<OrderStateResult> completeOrder(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiUrlConfig.storeApiUrl + "pos/v1_02/order/complete";
            return postOrderState(url, orderNo);
        }
        return null;
    }


    /**
     * Unlike the order calls, this has no empty check; its caller makes sure the number is
     * non-empty.
     */
    private ApiRespondData<SdkCustomerSearch> queryCustomer(String customerNumber) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/customer/queryCustomerPage");
        HashMap<String, Object> extras2 = new HashMap<>(ApiUrlConfig.extras);
        extras2.put("number", customerNumber);

        Class<SdkCustomerSearch> clazz = SdkCustomerSearch.class;
        RequestFuture<ApiRespondData<SdkCustomerSearch>> future = RequestFuture.newFuture();
        SyncApiRequest<SdkCustomerSearch> request = new SyncApiRequest<>(url, extras2, clazz, future, GlobalState.valririoAccount.getValririoTocken().getAccessToken());

        PosApplication.getRequestQueue().add(request);


        try {
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Shared by the four order-state calls; each request adds only `orderNo` to a copy of the
     * common extras and blocks for the reply.
     */
    private ApiRespondData<OrderStateResult> postOrderState(String url, String orderNo) {
        HashMap<String, Object> extras2 = new HashMap<>(ApiUrlConfig.extras);
        extras2.put("orderNo", orderNo);

        Class<OrderStateResult> claz = OrderStateResult.class;
        RequestFuture<ApiRespondData<OrderStateResult>> future = RequestFuture.newFuture();
        SyncApiRequest<OrderStateResult> request = new SyncApiRequest<>(url, extras2, claz, future, GlobalState.valririoAccount.getValririoTocken().getAccessToken());

        PosApplication.getRequestQueue().add(request);


        try {
            return future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Builds and posts the bus event on the handler's thread. Handler posts without delay run in
     * order, so listeners see events in the sequence this thread produced them, after this method
     * has returned.
     */
    private void postAutoEvent(final String orderNo, final int state) {
        PosApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                TakeOutOrderAutoEvent event = new TakeOutOrderAutoEvent(orderNo, state);
                BusProvider.getInstance().post(event);
            }
        });
    }
}

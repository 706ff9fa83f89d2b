/*
 * Polls the server every 25 seconds for uncompleted takeout orders, including cancelled ones, and
 * posts any returned orders on the event bus. Each poll is a handler message; the next is queued
 * only when the previous request's success or error callback runs, so requests never overlap. A
 * stored start-time cursor is sent with each request and replaced from each successful response.
 * The static stopped flag and the per-instance destroyed flag end the chain at the next message.
 */
package cn.valririo.www.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.RequestHelper;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.TakeOutOrderEvent;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.QueryUnCompleteOrdersResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 外卖订单轮询
 */
public class TakeOutPollingService extends Service {
    /**
     * Runs on the thread that created the service; message 1 is the only poll trigger.
     */
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ends the chain: queued messages are dropped and no new request is sent.
            if (stopped || destroyed) {
                pollHandler.removeCallbacksAndMessages(null);
                return;
            }

            switch (msg.what) {
                case 1:
                    pollUnCompleteOrders();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Static so the static helpers can stop polling without holding the instance; all instances
     * share it.
     */
    public static boolean stopped;

    /**
     * Set when this instance is destroyed, so a later response cannot keep its polling alive.
     */
    private boolean destroyed;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        LogUtil2.logError("chl", "TakeOutPollingService oncreate!!!!");

        stopped = false;

        // The first poll comes 25 s after creation; onStartCommand posts no message, so only this
        // line and the response callbacks keep polling going.
        pollHandler.sendEmptyMessageDelayed(1, 25 * 1000);
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        LogUtil2.logError("chl", "TakeOutPollingService onDestroy!!!!");
        stopped = true;
        destroyed = true;

        pollHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Called on every start command, not only the first.
        PosApplication.startForegroundNotification(this);

        stopped = false;

        // The system will not recreate the service after killing it unless a new start intent
        // arrives.
        return START_NOT_STICKY;
    }

    /**
     * 轮询外卖订单
     */
    private void pollUnCompleteOrders() {
        String url = ApiUrlConfig.api2Url + "pos/v1/productOrder/queryUnCompleteOrdersIncludeCancelOrder";

        // Copies the shared extras so adding startTime does not change ApiUrlConfig.extras.
        Map<String, Object> postDatas = new HashMap<>(ApiUrlConfig.extras);
        String nextQueryStartTime = SettingsStore.getNextQueryStartTime();
        // With no stored cursor, startTime is omitted from the request.
        if (!TextUtils.isEmpty(nextQueryStartTime)) {
            postDatas.put("startTime", nextQueryStartTime);
        }
        LogUtil2.logError("chl", "TakeOutPollingService add request!!!!");
        RequestHelper.send(url, PosApplication.getInstance(), postDatas, QueryUnCompleteOrdersResult.class, null, new ApiCallback() {
            @Override
            public void success( ApiRespondData result) {
                QueryUnCompleteOrdersResult queryUnCompleteOrdersResult = (QueryUnCompleteOrdersResult) result.getResult();

                if(queryUnCompleteOrdersResult != null){

                    // Stores the cursor even when the order list is empty, so the next poll starts
                    // from the server's returned time.
                    SettingsStore.setNextQueryStartTime(queryUnCompleteOrdersResult.getNextQueryStartTime());
                    List<ProductOrderAndItems> productOrderAndItemsList = queryUnCompleteOrdersResult.getOrders();
                    if (ListUtil.isNotEmpty(productOrderAndItemsList)) {
                        for(ProductOrderAndItems items:productOrderAndItemsList){
                            LogUtil2.logError("chl","OrderSource === " + items.getOrderSource());
                            // Orders with a null or empty source are labelled "ZIYING_WAIMAI"
                            // before subscribers see them.
                            if(TextUtils.isEmpty(items.getOrderSource())){
                                items.setOrderSource("ZIYING_WAIMAI");
                            }
                        }


                        TakeOutOrderEvent takeOutOrderEvent = new TakeOutOrderEvent();
                        takeOutOrderEvent.setProductOrderAndItemsList(productOrderAndItemsList);

                        // Posted only for a non-empty list.
                        BusProvider.getInstance().post(takeOutOrderEvent);
                    }
                }

                // Queued even when the result is null, so a bad response does not stop polling.
                pollHandler.sendEmptyMessageDelayed(1, 25 * 1000);

            }

            @Override
            public void error(ApiRespondData result) {
                // Errors retry on the same 25-second cycle.
                pollHandler.sendEmptyMessageDelayed(1, 25 * 1000);
            }

        });

    }

    public static void stopService(Context context) {
        // Set before stopping so a message already queued ends the chain even if it runs before
        // onDestroy.
        stopped = true;
        context.stopService(new Intent(context, TakeOutPollingService.class));
    }

    public static void startIfEnabled(Context context) {
        // Polling also depends on the enableStockWarning setting, not just the takeout-polling
        // setting.
        if(!AppSettings.enableStockWarning){
            return;
        }
        if(SettingsStore.isTakeOutPollingEnabled()){
            stopped = false;
            context.startService(new Intent(context, TakeOutPollingService.class));
        }
    }
}

/*
 * Sends the refund-request calls for web orders to the api2 server. One query goes straight onto
 * the application request queue, and two state changes go through RequestHelper with a callback.
 * The methods live on the single Companion instance, reached as RefundRequestApi.companion.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import android.content.Context;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.request.RequestHelper;
import cn.valririo.www.vo.SyncProductOrderRefundRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 退货申请API
 */
public final class RefundRequestApi {
    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public final void queryLatestRefunds(String requestTag) {
            String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/productOrder/queryLatest3DaysNewRefundRequest");
            // The reply is parsed as an array of SyncProductOrderRefundRequest and the request
            // carries requestTag; the policy from createNoRetryPolicy30s replaces the default
            // retry policy.
            ApiRequest request = new ApiRequest(url, ApiUrlConfig.extras, SyncProductOrderRefundRequest[].class, requestTag);
            request.setRetryPolicy(ApiRequest.createNoRetryPolicy30s());
            PosApplication.getRequestQueue().add(request);
        }

        public final void agreeRefundRequest(long refundRequestUid, int index, cn.valririo.www.http.request.ApiCallback listener) {
            String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/productOrder/agreeRefundRequestState");
            // Copies the shared extras into a new map, so adding refundRequestUid leaves
            // ApiUrlConfig.extras itself unchanged.
            Map<String, Object> map = new HashMap<>(ApiUrlConfig.extras);
            map.put("refundRequestUid", refundRequestUid);
            // index and listener go unchanged to RequestHelper.send, together with the application
            // instance as context.
            RequestHelper.send(url, (Context) PosApplication.getInstance(), map, null, index, listener);
        }

        public final void disagreeRefundRequest(long refundRequestUid, int index, cn.valririo.www.http.request.ApiCallback listener) {
            String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/productOrder/disAgreeRefundRequestState");
            // Same parameters as agreeRefundRequest; only the endpoint differs.
            Map<String, Object> map = new HashMap<>(ApiUrlConfig.extras);
            map.put("refundRequestUid", refundRequestUid);
            RequestHelper.send(url, (Context) PosApplication.getInstance(), map, null, index, listener);
        }
    }
}

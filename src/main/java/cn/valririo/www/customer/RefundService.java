/*
 * Queues refund requests keyed by a sale ticket, a unified payment id, a local order or an online
 * order. Each method copies the shared extras map, adds its keys and queues an ApiRequest with a
 * null response class on the application queue, and nothing is returned. Only refundByOrder sets a
 * retry policy and uses the payUrl base; the other three use storeApiUrl.
 */
package cn.valririo.www.customer;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.util.StringUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 退款操作
 */
public class RefundService {

    /**
     * 按单据退款
     */
    public static void requestRefund(BigDecimal totalAmount, long ticketUid, int paymethodCode, String webOrderNo, String tag) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/payment/refund");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);

        params.put("totalAmount", totalAmount);
        params.put("ticketUid", ticketUid);
        params.put("paymethodCode", paymethodCode);
        // All four keys are put unconditionally, so webOrderNo is sent even when null.
        params.put("webOrderNo", webOrderNo);

        ApiRequest<Object> myApiRequest = new ApiRequest<>(url, params, null, tag);
        PosApplication.getRequestQueue().add(myApiRequest);
    }

    /**
     * 申请第三方退款
     */
    public static void refundUnifiedPayment(long paymentId, String tag) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "/pos/v1/UnifiedPayment/refund");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);

        // paymentId is sent as a string, as in the UnifiedPayment calls of OnlinePaymentService.
        params.put("paymentId", String.valueOf(paymentId));

        ApiRequest<Object> myApiRequest = new ApiRequest<>(url, params, null, tag);
        PosApplication.getRequestQueue().add(myApiRequest);
    }

    /**
     * 按订单退款
     */
    public static void refundByOrder(String localOrderNo, Long paymentId, Integer paymethodCode, BigDecimal totalAmount, String tag) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.payUrl, "/payment/refund");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);

        // A valid localOrderNo takes priority, and then paymentId and paymethodCode are not sent
        // at all; otherwise both are sent even if null, and totalAmount is always sent.
        if (StringUtils.isValidString(localOrderNo)) {
            params.put("localOrderNo", localOrderNo);
        } else {
            params.put("paymentId", paymentId);
            params.put("paymethodCode", paymethodCode);
        }
        params.put("totalAmount", totalAmount);

        ApiRequest<Object> myApiRequest = new ApiRequest<>(url, params, null, tag);
        myApiRequest.setRetryPolicy(ApiRequest.createShortRetryPolicy());
        PosApplication.getRequestQueue().add(myApiRequest);
    }

    /**
     * 按线上订单单号退款
     */
    public static void refundWebOrder(String webOrderNo, String tag) {
        // Same refund path as refundUnifiedPayment, but keyed by webOrderNo instead of paymentId.
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "/pos/v1/UnifiedPayment/refund");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);

        params.put("webOrderNo", webOrderNo);

        ApiRequest<Object> myApiRequest = new ApiRequest<>(url, params, null, tag);
        PosApplication.getRequestQueue().add(myApiRequest);
    }

}

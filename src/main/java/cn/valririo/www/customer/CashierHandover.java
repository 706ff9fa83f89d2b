/*
 * Sends a cashier's handover record to the handover endpoint. Each overload builds the URL, copies
 * the shared extras into a fresh parameter map, and adds the cashier UID, revolving amount and the
 * shift's start and end times. It then queues an ApiRequest with no response type and a no-retry
 * 90-second policy on the application queue. The second overload can also attach the amounts the
 * cashier entered.
 */
package cn.valririo.www.customer;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.CashierInputAmount;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交班上传 — posts cashier handover data
 */
public class CashierHandover {

    /**
     * Upload cashier handover (basic version)
     * API: auth/pad/cashier/handover/
     */
    public static void uploadHandover(
            long cashierUid,
            BigDecimal revolvingAmount,
            String startDatetime,
            String endDatetime,
            String tag) {

        String url = ApiUrlConfig.buildApiUrl("auth/pad/cashier/handover/");

        // Copying into a new HashMap keeps per-call keys out of the shared extras map.
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("cashierUid", cashierUid);
        params.put("revolvingAmount", revolvingAmount);
        params.put("startDatetime", startDatetime);
        params.put("endDatetime", endDatetime);

        ApiRequest request = new ApiRequest<Object[]>(url, params, null, tag);
        // Without retries, a slow or timed-out upload is not resent by the queue itself.
        request.setRetryPolicy(ApiRequest.createNoRetryPolicy90s());
        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Upload cashier handover with cashier input amounts
     * API: auth/pad/cashier/handover/
     */
    public static void uploadHandover(
            long cashierUid,
            BigDecimal revolvingAmount,
            String startDatetime,
            String endDatetime,
            String tag,
            List<CashierInputAmount> cashierInputAmounts) {

        String url = ApiUrlConfig.buildApiUrl("auth/pad/cashier/handover/");

        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("cashierUid", cashierUid);
        params.put("revolvingAmount", revolvingAmount);
        params.put("startDatetime", startDatetime);
        params.put("endDatetime", endDatetime);
        // 仅在有录入金额时上传
        if (ListUtil.isNotEmpty(cashierInputAmounts)) {
            // This single key carries the whole list. With an empty list, the parameters match the
            // basic overload.
            params.put("cashierInputAmount", cashierInputAmounts);
        }

        ApiRequest request = new ApiRequest<Object[]>(url, params, null, tag);
        request.setRetryPolicy(ApiRequest.createNoRetryPolicy90s());
        PosApplication.getRequestQueue().add(request);
    }
}

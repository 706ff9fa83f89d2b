/*
 * Requests one page of stock flow records for a time window from the second API base. It queues an
 * ApiRequest that parses the reply into SdkStockFlowDetail[] under the caller's tag, unchanged.
 */
package cn.valririo.www.customer;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.vo.SdkStockFlowDetail;

import java.util.HashMap;
import java.util.Map;

/**
 * 流水同步 — queries stock flow (inventory change log) from cloud
 */
public class StockFlowQuery {

    /**
     * Query stock flow records by time range with pagination
     * API: pos/v1/stockFlow/queryStockFlowPages
     */
    public static void queryStockFlowPages(
            int startOfSet, int defaultPageSize,
            String startTime, String excludeEndTime, String tag) {

        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/stockFlow/queryStockFlowPages");

        // A fresh map per call keeps the paging and time keys out of the shared extras.
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("startOfSet", startOfSet);
        params.put("defaultPageSize", defaultPageSize);
        params.put("startTime", startTime);
        params.put("excludeEndTime", excludeEndTime);

        ApiRequest request = new ApiRequest<SdkStockFlowDetail[]>(url, params, SdkStockFlowDetail[].class, tag);
        PosApplication.getRequestQueue().add(request);
    }
}

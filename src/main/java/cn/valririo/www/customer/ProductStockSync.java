/*
 * Syncs product stock with the cloud. fetchStockPage requests one 1000-item stock page from a
 * start id. syncNextUidBatch walks a cursor over UIDs from stockDao.queryNotExistProductUids and
 * sends up to 500 per call to queryProductsByUids. The cursor and batch list are static state
 * shared across calls. So syncNextUidBatch is called repeatedly until it returns false, and
 * resetStockSync or closeUidCursor releases the cursor and drops the working tables.
 */
package cn.valririo.www.customer;

import android.database.Cursor;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.EncryptedDbHelper;
import cn.valririo.www.database.ProductStockDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 商品库存同步 — fetches stock pages and queries products by UIDs
 */
public class ProductStockSync {

    public static long lastUid = 0;

    private static Cursor uidCursor;
    private static ProductStockDao stockDao = ProductStockDao.getInstance();
    /**
     * A reused batch buffer, sized on the first call and cleared before each later batch.
     */
    private static ArrayList<Long> pendingUids;

    /**
     * Fetch stock snapshot for a page of products
     * API: auth/pad/products/get/stock/
     */
    public static void fetchStockPage(String tag, int limitStartId) {
        String url = ApiUrlConfig.buildApiUrl("auth/pad/products/get/stock/");

        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("limitStartId", limitStartId);
        params.put("limitSize", 1000);

        // The tag suffix lets the response handler tell stock pages apart from UID queries.
        ApiRequest request = new ApiRequest<ProductStock[]>(url, params, ProductStock[].class, tag + "update-stock");
        PosApplication.getRequestQueue().add(request);
    }

    /**
     * Query product details by a list of UIDs
     * API: pos/v1/product/queryByUids
     */
    public static void queryProductsByUids(String tag, ArrayList<Long> uids) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "pos/v1/product/queryByUids");

        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("uidList", uids);

        ApiRequest request = new ApiRequest<SdkProduct[]>(url, params, SdkProduct[].class,
                tag + "queryProductsByUids");
        PosApplication.getRequestQueue().add(request);
    }

    // =======================================================================
    // 库存同步辅助
    // =======================================================================

    /**
     * 分批（每批最多500个）读取本地不存在的商品uid并去远端查询，
     * 首次调用时初始化分页查询uid的cursor对象；
     * 没有uid时清理所有工作数据
     *
     * @return 本次是否发出了查询请求
     */
    public static boolean syncNextUidBatch(String tag) {
        // The first call opens the cursor and sizes the buffer to at most 500. For example, 1200
        // UIDs give batches of 500, 500 and 200; the fourth call finds the cursor exhausted and
        // returns false.
        if (uidCursor == null) {
            uidCursor = stockDao.queryNotExistProductUids();
            uidCursor.moveToFirst();
            int count = uidCursor.getCount();
            if (count > 0) {
                if (uidCursor.getCount() > 500) {
                    pendingUids = new ArrayList<>(500);
                } else {
                    pendingUids = new ArrayList<>(uidCursor.getCount());
                }
            } else {
                // No rows means nothing to sync, so all working data is cleared at once.
                resetStockSync();
                return false;
            }
        } else {
            pendingUids.clear();
        }

        while (!uidCursor.isAfterLast()) {
            pendingUids.add(uidCursor.getLong(0));
            uidCursor.moveToNext();

            // The cursor has already advanced past the 500th row, so the next call resumes at the
            // 501st.
            if (pendingUids.size() == 500) {
                break;
            }
        }

        if (ListUtil.isNotEmpty(pendingUids)) {
            // 去远端查看不存在的product数据
            queryProductsByUids(tag, pendingUids);

            return true;
        }

        // The cursor stays open here, so the caller must still reset.
        return false;
    }

    /**
     * 清理所有工作数据
     */
    public static void resetStockSync() {
        closeUidCursor();
        pendingUids = null;
        // Besides the UID cursor, this also drops the productStocks table.
        EncryptedDbHelper.dropTable("productStocks");
    }

    public static void closeUidCursor() {
        if (uidCursor != null) {
            uidCursor.close();
            uidCursor = null;
        }

        // The table is dropped even when no cursor was open.
        EncryptedDbHelper.dropTable("notExistProductUids");
    }
}

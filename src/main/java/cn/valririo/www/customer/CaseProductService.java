/*
 * Splits case products into child units when child stock runs short, and keeps local and server
 * stock in step. calculateCaseSplit reads a case rule and works out how many whole cases to open.
 * It returns the new stock for the case and for the child, and saves an unpack record to the local
 * offline table. requestUnpackByNeedStock queues that kind of record for the server.
 * checkCaseResults writes the per-product stock values the server returns into the local product
 * table.
 */
package cn.valririo.www.customer;

import cn.valririo.www.database.CaseProductItemForOfflineDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.mo.SdkCaseProductRequest;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品拆箱服务处理类
 */
public class CaseProductService {

    /**
     * 因库存不足需要拆箱时，请求服务端按所需库存拆箱
     *
     * @param request 拆箱请求
     * @param tag request tag
     */
    public static void requestUnpackByNeedStock(SdkCaseProductRequest request, String tag) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.api2Url, "/pos/v1/product/unPackByNeedStock");
        // Starts from a copy of the shared extras map, so the keys added below do not change
        // ApiUrlConfig.extras itself.
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);

        params.put("unPackUid", request.getUnPackUid());
        params.put("caseItemProductUid", request.getCaseItemProductUid());
        params.put("atLeastNeedCaseItemProductStock", request.getAtLeastNeedCaseItemProductStock());
        params.put("createTime", request.getCreateTime());
        params.put("caseProductItemRuleUId", request.getCaseProductItemRuleUId());

        // Nothing is returned here; the request is only queued, and its response is parsed as an
        // array of the same per-product stock type that checkCaseResults takes.
        ApiRequest<SdkCaseProductResponse[]> myApiRequest = new ApiRequest<>(url,
           params, SdkCaseProductResponse[].class, tag);
        PosApplication.getRequestQueue().add(myApiRequest);

    }

    /**
     * 服务端返回的拆箱结果同步至本地
     */
    public static void checkCaseResults(List<SdkCaseProductResponse> responses) {
        // Each entry's stock value is passed unchanged to updateStock for its product uid; an
        // empty list does nothing.
        for (SdkCaseProductResponse response : responses) {
            long productUid = response.getProductUid();
            BigDecimal stock = response.getStock();
            // A positive count from updateStock is logged as true and zero as false; a failed
            // update is only logged and does not stop the loop.
            boolean result = ProductDao.getInstance().updateStock(productUid, stock) > 0;
            LogUtil2.logError("chl", "case result = " + result);
        }
    }

    /**
     * 拆箱业务逻辑
     *
     * @param caseProduct 箱产品
     * @param childProduct 子产品
     * @param needQuantity 需要的子产品库存
     * @return 拆箱后两个产品的库存更新列表
     */
    public static List<SdkCaseProductResponse> calculateCaseSplit(SdkProduct caseProduct, SdkProduct childProduct, BigDecimal needQuantity, SdkCaseProductItemForRetail rule) {
        List<SdkCaseProductResponse> result = null;
        // 箱商品中子商品数量
        BigDecimal caseItemNum = rule.getCaseItemProductQuantity();
        // If the rule's child quantity per case is zero or less, nothing is computed or saved and
        // null is returned; this also avoids dividing by zero below.
        if (caseItemNum.compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal caseStock = caseProduct.getStock();
            BigDecimal childStock = childProduct.getStock();//子商品原库存
            // shang is the shortfall, meaning the child units still needed beyond the current
            // child stock.
            BigDecimal shang = needQuantity.subtract(childStock);

            // Gives whole cases and leftover units; for example, need 25, child stock 3 and 10 per
            // case give a shortfall of 22, a quotient of 2 and a remainder of 2.
            BigDecimal[] ss = shang.divideAndRemainder(caseItemNum);
            LogUtil2.logError("chl", "商 === " + ss[0]);
            LogUtil2.logError("chl", "余数 === " + ss[1]);
            BigDecimal unpackNum = ss[0];//计划拆箱数量,需要拆几箱
            // Any remainder adds one more case, so the example opens 3 cases and yields 30 child
            // units.
            if (ss[1].compareTo(BigDecimal.ZERO) > 0) {
                // 若有余数，则需拆箱数量为商加1
                unpackNum = unpackNum.add(BigDecimal.ONE);
            }
            LogUtil2.logError("chl", "拆箱数 === " + unpackNum);
            // 计划拆箱子产品数量
            BigDecimal childPlanQuantity = unpackNum.multiply(caseItemNum);
            // 构建拆箱结果对象并返回，便于更新缓存中的库存
            result = new ArrayList<>(2);
            SdkCaseProductResponse response;
            // 箱产品减库存
            response = new SdkCaseProductResponse();
            response.setProductUid(caseProduct.getUid());
            // Case stock falls by the number of cases opened; with a case stock of 5, the example
            // leaves 2.
            response.setStock(caseStock.subtract(unpackNum));
            result.add(response);
            // 子产品加库存
            response = new SdkCaseProductResponse();
            response.setProductUid(childProduct.getUid());
            // Child stock rises by every unit from the opened cases, not just the shortfall: 3 +
            // 30 = 33, which covers the need of 25.
            response.setStock(childStock.add(childPlanQuantity));
            result.add(response);
            // 保存拆箱记录到本地数据库
            SdkCaseProductRequest param = new SdkCaseProductRequest();
            param.setUnPackUid(NumberUtil.generateUid());// 拆箱 uid
            param.setCaseItemProductUid(childProduct.getUid());// 子产品 uid
            param.setCaseProductItemRuleUId(rule.getUid());
            param.setAtLeastNeedCaseItemProductStock(BigDecimal.ZERO);
            param.setCreateTime(DateUtils.getNowDateTimeString());// 拆箱的时间
            CaseProductItemForOfflineDao.getInstance().insertIfAbsent(param);
        }
        // Returns the case entry first and the child entry second, or null when the rule quantity
        // is not positive.
        return result;
    }

}

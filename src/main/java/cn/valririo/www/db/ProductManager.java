/*
 * Stateless singleton that pages over ProductDao's search for products on sale.
 */
package cn.valririo.www.db;

import cn.valririo.www.database.ProductDao;
import cn.valririo.www.vo.SdkProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品搜索：在 ProductDao 的可售商品搜索上按页取结果
 */
public class ProductManager {
    private static ProductManager instance;

    private ProductManager() {
    }

    public static synchronized ProductManager getInstance() {
        if (instance == null) {
            instance = new ProductManager();
        }
        return instance;
    }

    /**
     * @param keyword   关键字
     * @param offset    跳过的条数
     * @param limit     最多返回的条数
     * @param matchType 匹配类别 0：条码和名称都匹配；1：只匹配条码；2：只匹配名称 4:精准匹配条码
     */
    public List<SdkProduct> searchProducts(String keyword, int offset, int limit, int matchType) {
        // Fetches offset + limit rows and drops the first offset in memory; offset 20 with limit
        // 10 asks for 30 rows and returns rows 20 to 29. The final 1 is passed through unchanged.
        List<SdkProduct> products = ProductDao.getInstance().searchProductsForSale(keyword, matchType, offset + limit, 1);
        // A zero or negative offset returns the DAO's list itself, uncopied.
        if (offset <= 0) {
            return products;
        }
        // An offset at or past the end gives an empty list instead of the exception subList would
        // throw.
        if (offset >= products.size()) {
            return new ArrayList<>();
        }
        // Copies the tail so the result is not a view over the larger list.
        return new ArrayList<>(products.subList(offset, products.size()));
    }
}

/*
 * Carries one stock-in line: product, category, quantity, buy and sell prices, supplier and
 * barcode, plus optional unit and gift quantity fields. The constructor fills nine fields at once,
 * and the unit uid, unit name and gift unit quantity stay null until their setters run.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class StockFlowsInItem {
    /**
     * A boxed Long, unlike the primitive uids, so it can hold null, which the other uid fields
     * cannot.
     */
    private Long productUnitUid;
    private String productUnitName;
    private long productUid;
    private String productName;
    private long categoryUid;
    private BigDecimal productQuantity;
    private BigDecimal buyPrice;
    private long supplierUid;
    private String supplierName;
    private String barcode;
    private BigDecimal sellPrice;
    private BigDecimal giftUnitQuantity;

    /**
     * Three long uids and three BigDecimal amounts share types here, so swapping productUid with
     * categoryUid, or buyPrice with sellPrice, compiles without complaint.
     */
    public StockFlowsInItem(long productUid, String productName, long categoryUid, BigDecimal productQuantity, BigDecimal buyPrice, long supplierUid, String supplierName, String barcode, BigDecimal sellPrice) {
        this.productUid = productUid;
        this.productName = productName;
        this.categoryUid = categoryUid;
        this.productQuantity = productQuantity;
        this.buyPrice = buyPrice;
        this.supplierUid = supplierUid;
        this.supplierName = supplierName;
        this.barcode = barcode;
        this.sellPrice = sellPrice;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public BigDecimal getGiftUnitQuantity() {
        return giftUnitQuantity;
    }

    public void setGiftUnitQuantity(BigDecimal giftUnitQuantity) {
        this.giftUnitQuantity = giftUnitQuantity;
    }
}

/*
 * Serializable carrier that ties a product, by uid and barcode, to a current price and an old
 * price. It has a no-argument constructor and plain accessors that store values without checks.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCurrentPrice implements Serializable {
    private static final long serialVersionUID = 1L;

    private long productUid;
    /**
     * Null until set. BigDecimal.equals also compares scale, so 1.0 and 1.00 are unequal there,
     * while compareTo treats them as the same.
     */
    private BigDecimal currentPrice;
    private String productBarcode;
    private BigDecimal oldPrice;

    public SdkCurrentPrice() {
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(BigDecimal currentPrice) {
        this.currentPrice = currentPrice;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public BigDecimal getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(BigDecimal oldPrice) {
        this.oldPrice = oldPrice;
    }
}

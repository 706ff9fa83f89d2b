/*
 * Carries a product uid and its stock as a BigDecimal. These are the same two values as
 * ProductStock, without the int id.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class SdkCaseProductResponse {
    private long productUid;
    private BigDecimal stock;

    public SdkCaseProductResponse() {
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }
}

/*
 * Stock level for one product uid, held as a BigDecimal, with a separate int id.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

public class ProductStock {
    private long productUid;
    /**
     * stock is a BigDecimal, so a fractional quantity keeps its exact scale; it is null until set.
     */
    private BigDecimal stock;
    private int id;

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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}

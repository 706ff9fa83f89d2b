/*
 * Plain holder pairing a product uid with its per-product points exchange value; neither field is
 * validated.
 */
package cn.garravan.valririo.checkout.promotion2;

import java.math.BigDecimal;

public class ProductPointExchange {
    private long productUid;
    private BigDecimal pointExchangeOneProduct;

    public ProductPointExchange() {
    }

    public long getProductUid() {
        return this.productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getPointExchangeOneProduct() {
        return this.pointExchangeOneProduct;
    }

    public void setPointExchangeOneProduct(BigDecimal pointExchangeOneProduct) {
        this.pointExchangeOneProduct = pointExchangeOneProduct;
    }
}

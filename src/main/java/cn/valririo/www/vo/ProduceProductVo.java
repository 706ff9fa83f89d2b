/*
 * Pairs a product with the quantity to produce. The quantity is a BigDecimal, so it can hold
 * fractional amounts, and both fields are null until set.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

public class ProduceProductVo {
    private SdkProduct product;
    private BigDecimal produceQty;

    public SdkProduct getProduct() {
        return product;
    }

    public void setProduct(SdkProduct product) {
        this.product = product;
    }

    public BigDecimal getProduceQty() {
        return produceQty;
    }

    public void setProduceQty(BigDecimal produceQty) {
        this.produceQty = produceQty;
    }
}

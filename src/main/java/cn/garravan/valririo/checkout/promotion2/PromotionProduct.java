/*
 * Names one product a promotion rule covers, by uid; HalfPriceRule matches this uid against basket
 * items.
 */
package cn.garravan.valririo.checkout.promotion2;

/**
 * 促销商品规则
 */
public class PromotionProduct {
    private long productUid;

    public PromotionProduct() {
    }

    public long getProductUid() {
        return this.productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}

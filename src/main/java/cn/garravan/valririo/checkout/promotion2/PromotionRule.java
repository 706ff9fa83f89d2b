/*
 * Holds the settings the pairing promotion reads: the listed products, a unit cap, a match mode,
 * whether customer discounts still apply, and the rate for the discounted unit.
 */
package cn.garravan.valririo.checkout.promotion2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PromotionRule extends PromotionRule2 {
    /**
     * uid has a setter only; HalfPriceRule identifies rules through getPromotionRuleUid instead.
     */
    private long uid;
    //适用的商品列表
    private List<PromotionProduct> products = new ArrayList();
    //商品触发门槛数量
    private BigDecimal quantityThreshold;
    /**
     * 匹配模式
     * 1:单独
     */
    private Integer matchMode;
    /**
     * When true, HalfPriceRule adds an ENJOY_CUSTOMER_DISCOUNT composite to both the discounted
     * and the full-price entries.
     */
    private boolean enjoyCustomerDiscount;
    /**
     * 第二份商品的折扣率
     * 0~100
     */
    private BigDecimal secondProductDiscount;

    public PromotionRule() {
    }

    /**
     * HalfPriceRule treats null as 50 and uses the value as percent off, so a sell price of 40 at
     * rate 25 becomes 30.
     */
    public BigDecimal getSecondProductDiscount() {
        return this.secondProductDiscount;
    }

    public void setSecondProductDiscount(BigDecimal secondProductDiscount) {
        this.secondProductDiscount = secondProductDiscount;
    }

    public List<PromotionProduct> getProducts() {
        return this.products;
    }

    public void setProducts(List<PromotionProduct> products) {
        this.products = products;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * A null threshold means HalfPriceRule places no cap on discounted units for this rule.
     */
    public BigDecimal getQuantityThreshold() {
        return this.quantityThreshold;
    }

    public void setQuantityThreshold(BigDecimal quantityThreshold) {
        this.quantityThreshold = quantityThreshold;
    }

    /**
     * HalfPriceRule reads 1 as requiring the full-price partner to be the same product; null or
     * any other value allows any listed product.
     */
    public Integer getMatchMode() {
        return this.matchMode;
    }

    public void setMatchMode(Integer matchMode) {
        this.matchMode = matchMode;
    }

    public boolean isEnjoyCustomerDiscount() {
        return this.enjoyCustomerDiscount;
    }

    public void setEnjoyCustomerDiscount(boolean enjoyCustomerDiscount) {
        this.enjoyCustomerDiscount = enjoyCustomerDiscount;
    }
}

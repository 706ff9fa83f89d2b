/*
 * Holds a customer's promotion choices: a point amount, two int option values, a list of
 * pass-product uids and a list of coupons. Each field is read and written only through its plain
 * accessor pair. Nothing is validated or derived, and instances can go through Java serialization.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class CustomerPromotionInfo implements Serializable {
    /**
     * The fixed serialVersionUID keeps serialized forms readable after compatible field changes.
     * Without it, Java would compute one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private BigDecimal payPoint;
    /**
     * Unset int options default to 0, so a value never set reads the same as an explicit 0.
     */
    private int usePointEx;
    private int usePassProductOption;
    private List<Long> expectedCustomerPassProductUids;
    private List<CustomerPromotionCoupon> promotionCoupons;

    public CustomerPromotionInfo() {
    }

    public BigDecimal getPayPoint() {
        return payPoint;
    }

    public void setPayPoint(BigDecimal payPoint) {
        this.payPoint = payPoint;
    }

    public int getUsePointEx() {
        return usePointEx;
    }

    public void setUsePointEx(int usePointEx) {
        this.usePointEx = usePointEx;
    }

    public int getUsePassProductOption() {
        return usePassProductOption;
    }

    public void setUsePassProductOption(int usePassProductOption) {
        this.usePassProductOption = usePassProductOption;
    }

    /**
     * Returns the held list itself rather than a copy, so a caller's edits change this object's
     * state. It is null until set.
     */
    public List<Long> getExpectedCustomerPassProductUids() {
        return expectedCustomerPassProductUids;
    }

    public void setExpectedCustomerPassProductUids(List<Long> expectedCustomerPassProductUids) {
        this.expectedCustomerPassProductUids = expectedCustomerPassProductUids;
    }

    public List<CustomerPromotionCoupon> getPromotionCoupons() {
        return promotionCoupons;
    }

    public void setPromotionCoupons(List<CustomerPromotionCoupon> promotionCoupons) {
        this.promotionCoupons = promotionCoupons;
    }
}

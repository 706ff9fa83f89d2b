/*
 * Holds one half-price group entry: its uid, the promotion rule it belongs to and the discount for
 * the second product, with plain accessors and no logic.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkPromotionSecondProductHalfPriceGroup implements Serializable {
    private static final long serialVersionUID = 3715225543364696533L;

    private long uid;
    /**
     * Back-reference to the owning rule; setting it does not add this group to the rule's own list
     * of groups.
     */
    private SdkPromotionRule sdkPromotionRule;
    /**
     * Stored as given with no range check, so null or a BigDecimal of any scale is kept.
     */
    private BigDecimal secondProductDiscount;

    public SdkPromotionSecondProductHalfPriceGroup(long uid) {
        this.uid = uid;
    }

    public SdkPromotionSecondProductHalfPriceGroup(long uid, SdkPromotionRule sdkPromotionRule, BigDecimal secondProductDiscount) {
        this.uid = uid;
        this.sdkPromotionRule = sdkPromotionRule;
        this.secondProductDiscount = secondProductDiscount;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public SdkPromotionRule getSdkPromotionRule() {
        return sdkPromotionRule;
    }

    public void setSdkPromotionRule(SdkPromotionRule sdkPromotionRule) {
        this.sdkPromotionRule = sdkPromotionRule;
    }

    public BigDecimal getSecondProductDiscount() {
        return secondProductDiscount;
    }

    public void setSecondProductDiscount(BigDecimal secondProductDiscount) {
        this.secondProductDiscount = secondProductDiscount;
    }
}

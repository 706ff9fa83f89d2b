/*
 * Describes a gift promotion: its uid, the rule it belongs to, two strings listing basket and gift
 * products with counts, and two quorum quantities. It only stores values. Both constructors leave
 * the quorum quantities null, and the one-argument form also leaves the rule and both strings
 * null.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

public class SdkPromotionGift {
    private long uid;
    private SdkPromotionRule sdkPromotionRule;

    /**
     * Kept as raw strings; nothing here parses them or checks their format.
     */
    private String basketProductsAndCount;
    private String giftProductsAndCount;

    /**
     * Neither constructor sets these, so they stay null until their setters run.
     */
    private BigDecimal requireItemsQuorumQuantity;
    private BigDecimal giftItemsQuorumQuantity;

    public SdkPromotionGift(long uid) {
        this.uid = uid;
    }

    public SdkPromotionGift(long uid, SdkPromotionRule sdkPromotionRule, String basketProductsAndCount, String giftProductsAndCount) {
        this.uid = uid;
        this.sdkPromotionRule = sdkPromotionRule;
        this.basketProductsAndCount = basketProductsAndCount;
        this.giftProductsAndCount = giftProductsAndCount;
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

    public String getBasketProductsAndCount() {
        return basketProductsAndCount;
    }

    public void setBasketProductsAndCount(String basketProductsAndCount) {
        this.basketProductsAndCount = basketProductsAndCount;
    }

    public String getGiftProductsAndCount() {
        return giftProductsAndCount;
    }

    public void setGiftProductsAndCount(String giftProductsAndCount) {
        this.giftProductsAndCount = giftProductsAndCount;
    }

    public BigDecimal getRequireItemsQuorumQuantity() {
        return requireItemsQuorumQuantity;
    }

    public void setRequireItemsQuorumQuantity(BigDecimal requireItemsQuorumQuantity) {
        this.requireItemsQuorumQuantity = requireItemsQuorumQuantity;
    }

    public BigDecimal getGiftItemsQuorumQuantity() {
        return giftItemsQuorumQuantity;
    }

    public void setGiftItemsQuorumQuantity(BigDecimal giftItemsQuorumQuantity) {
        this.giftItemsQuorumQuantity = giftItemsQuorumQuantity;
    }
}

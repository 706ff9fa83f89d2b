/*
 * Holds a redemption promotion entry on an Entity subclass: a requireTotalAmount, a
 * redemptionPrice, and one text field listing redemption products and counts, under a
 * promotionRuleUid and userId.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 promotionproductredemption。
 */
public class SyncPromotionProductRedemption extends Entity {

    private long id;
    private long uid;
    private long promotionRuleUid;
    /**
     * requireTotalAmount and redemptionPrice are BigDecimal and read null until set, with no check
     * that either one is positive.
     */
    private BigDecimal requireTotalAmount;
    private BigDecimal redemptionPrice;
    /**
     * redemptionProductsAndCount is kept as one raw String; this class does no parsing, so its
     * layout is fixed only by the code that writes and reads it.
     */
    private String redemptionProductsAndCount;
    private int userId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public BigDecimal getRequireTotalAmount() {
        return requireTotalAmount;
    }

    public void setRequireTotalAmount(BigDecimal requireTotalAmount) {
        this.requireTotalAmount = requireTotalAmount;
    }

    public BigDecimal getRedemptionPrice() {
        return redemptionPrice;
    }

    public void setRedemptionPrice(BigDecimal redemptionPrice) {
        this.redemptionPrice = redemptionPrice;
    }

    public String getRedemptionProductsAndCount() {
        return redemptionProductsAndCount;
    }

    public void setRedemptionProductsAndCount(String redemptionProductsAndCount) {
        this.redemptionProductsAndCount = redemptionProductsAndCount;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}

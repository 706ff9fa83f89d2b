/*
 * Holds a cash-back promotion entry on an Entity subclass: a requireAmount, a backAmount, a
 * stackableQuantity, and long references to a promotion rule, a product selection rule and a
 * coupon. Accessors are direct field reads and writes, so the class neither relates the two
 * amounts to each other nor checks either of them.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 promotionCashBack。
 */
public class SyncPromotionCashBack extends Entity {

    private long id;
    private long uid;
    private int userId;
    private long promotionRuleUid;
    /**
     * requireAmount and backAmount are BigDecimal and read null until set; nothing here stops
     * backAmount from exceeding requireAmount or either one from being negative.
     */
    private BigDecimal requireAmount;
    private BigDecimal backAmount;
    /**
     * promotionRuleUid, promotionProductSelectionRuleUid and promotionCouponUid are primitive
     * longs, so unset references read 0 rather than null.
     */
    private long promotionProductSelectionRuleUid;
    private long promotionCouponUid;
    /**
     * stackableQuantity is a plain int with no bound enforced here, so 0 or a negative value is
     * stored as given.
     */
    private int stackableQuantity;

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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public BigDecimal getRequireAmount() {
        return requireAmount;
    }

    public void setRequireAmount(BigDecimal requireAmount) {
        this.requireAmount = requireAmount;
    }

    public BigDecimal getBackAmount() {
        return backAmount;
    }

    public void setBackAmount(BigDecimal backAmount) {
        this.backAmount = backAmount;
    }

    public long getPromotionProductSelectionRuleUid() {
        return promotionProductSelectionRuleUid;
    }

    public void setPromotionProductSelectionRuleUid(long promotionProductSelectionRuleUid) {
        this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
    }

    public long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public void setPromotionCouponUid(long promotionCouponUid) {
        this.promotionCouponUid = promotionCouponUid;
    }

    public int getStackableQuantity() {
        return stackableQuantity;
    }

    public void setStackableQuantity(int stackableQuantity) {
        this.stackableQuantity = stackableQuantity;
    }
}

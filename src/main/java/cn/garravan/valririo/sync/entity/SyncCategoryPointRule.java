/*
 * Sync entity for a point rule attached to a category by categoryUid, resolved to table
 * "CategoryPointRule".
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 categorypointrule。
 */
public class SyncCategoryPointRule extends Entity {

    private long id;
    private int userId;
    private long categoryUid;
    /**
     * An int code; the class neither checks it nor chooses between the two amounts below by it.
     */
    private int ruleType;
    private BigDecimal fixedPoint;
    /**
     * Both amounts are BigDecimal and can be null; each is stored whatever ruleType holds.
     */
    private BigDecimal sellPricePercent;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public int getRuleType() {
        return ruleType;
    }

    public void setRuleType(int ruleType) {
        this.ruleType = ruleType;
    }

    public BigDecimal getFixedPoint() {
        return fixedPoint;
    }

    public void setFixedPoint(BigDecimal fixedPoint) {
        this.fixedPoint = fixedPoint;
    }

    public BigDecimal getSellPricePercent() {
        return sellPricePercent;
    }

    public void setSellPricePercent(BigDecimal sellPricePercent) {
        this.sellPricePercent = sellPricePercent;
    }
}

/*
 * Holds one product line of a combo promotion on an Entity subclass. It carries a productUid with
 * its productQuantity, the uids of a combo group, a promotion rule and an option package, and an
 * additionMoney amount. Getters and setters pass values straight through.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 promotioncombo。
 */
public class SyncPromotionCombo extends Entity {

    private long id;
    private long uid;
    private int userId;
    private long promotionRuleUid;
    private long productUid;
    /**
     * productQuantity is a BigDecimal, so fractional quantities such as 0.5 can be represented; it
     * reads null until set.
     */
    private BigDecimal productQuantity;
    private long promotionComboGroupUid;
    /**
     * promotionOptionPackageUid is a primitive long, so an entry without a package reads 0 rather
     * than null.
     */
    private long promotionOptionPackageUid;
    /**
     * additionMoney is stored as given, with no rounding, and reads null when unset.
     */
    private BigDecimal additionMoney;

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

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
    }

    public long getPromotionComboGroupUid() {
        return promotionComboGroupUid;
    }

    public void setPromotionComboGroupUid(long promotionComboGroupUid) {
        this.promotionComboGroupUid = promotionComboGroupUid;
    }

    public long getPromotionOptionPackageUid() {
        return promotionOptionPackageUid;
    }

    public void setPromotionOptionPackageUid(long promotionOptionPackageUid) {
        this.promotionOptionPackageUid = promotionOptionPackageUid;
    }

    public BigDecimal getAdditionMoney() {
        return additionMoney;
    }

    public void setAdditionMoney(BigDecimal additionMoney) {
        this.additionMoney = additionMoney;
    }
}

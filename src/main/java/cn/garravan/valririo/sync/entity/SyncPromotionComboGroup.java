/*
 * Holds a combo group record on an Entity subclass: its comboName, comboPrice, a showInCategory
 * flag and a defaultImagePath, tied to a promotionRuleUid. Accessors read and write the fields
 * directly.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 promotioncombogroup。
 */
public class SyncPromotionComboGroup extends Entity {

    private long id;
    private long uid;
    private int userId;
    private long promotionRuleUid;
    private String comboName;
    /**
     * comboPrice is not computed from any other field in this class; it is whatever setComboPrice
     * last received, or null.
     */
    private BigDecimal comboPrice;
    /**
     * showInCategory is an int flag, and the setter accepts any int.
     */
    private int showInCategory;
    /**
     * defaultImagePath is an uninterpreted String; nothing here checks that the path exists or is
     * well formed.
     */
    private String defaultImagePath;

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

    public String getComboName() {
        return comboName;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    public BigDecimal getComboPrice() {
        return comboPrice;
    }

    public void setComboPrice(BigDecimal comboPrice) {
        this.comboPrice = comboPrice;
    }

    public int getShowInCategory() {
        return showInCategory;
    }

    public void setShowInCategory(int showInCategory) {
        this.showInCategory = showInCategory;
    }

    public String getDefaultImagePath() {
        return defaultImagePath;
    }

    public void setDefaultImagePath(String defaultImagePath) {
        this.defaultImagePath = defaultImagePath;
    }
}

/*
 * Holds one gift-package row; unlike most sibling entities it has no id field, so uid is the only
 * long identifier it carries.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 giftPackage。
 */
public class SyncGiftPackage extends Entity {

    private long uid;
    private int userId;
    private String name;
    /**
     * Null until setSellPrice is called; BigDecimal is immutable, so handing the same instance out
     * through the getter cannot let callers alter the stored price.
     */
    private BigDecimal sellPrice;
    /**
     * showInEshop and showInRShop are two separate int flags, each defaulting to 0 and set
     * independently of the other.
     */
    private int showInEshop;
    private int showInRShop;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public int getShowInEshop() {
        return showInEshop;
    }

    public void setShowInEshop(int showInEshop) {
        this.showInEshop = showInEshop;
    }

    public int getShowInRShop() {
        return showInRShop;
    }

    public void setShowInRShop(int showInRShop) {
        this.showInRShop = showInRShop;
    }
}

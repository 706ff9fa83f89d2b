/*
 * Describes one item inside a gift package, keeping the package reference, the gift's type and
 * identifiers, and a quantity; the class looks up nothing and checks no reference.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 giftPackageItem。
 */
public class SyncGiftPackageItem extends Entity {

    private long id;
    private int userId;
    /**
     * Stored as a plain long; no lookup of the referenced package is made here.
     */
    private long giftPackageUid;
    /**
     * giftType, giftUserId and giftUid are three independent fields; setting one leaves the other
     * two unchanged, so a caller must set all of them to describe a gift.
     */
    private int giftType;
    private int giftUserId;
    private long giftUid;
    /**
     * BigDecimal keeps a value such as 0.5 exactly, without float rounding; null until set.
     */
    private BigDecimal quantity;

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

    public long getGiftPackageUid() {
        return giftPackageUid;
    }

    public void setGiftPackageUid(long giftPackageUid) {
        this.giftPackageUid = giftPackageUid;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public int getGiftUserId() {
        return giftUserId;
    }

    public void setGiftUserId(int giftUserId) {
        this.giftUserId = giftUserId;
    }

    public long getGiftUid() {
        return giftUid;
    }

    public void setGiftUid(long giftUid) {
        this.giftUid = giftUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }
}

/*
 * One entry of a gift package: a numeric id, an owner userId, the uid of the package it points to,
 * a gift type, the gift's own userId and uid, a quantity and a name. All are set through setters
 * with no checks.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

public class SdkGiftPackageItem {
    /**
     * This int id sits beside the long uid fields; the class derives neither from the other.
     */
    private int id;
    private int userId;
    private long giftPackageUid;
    private int giftType;
    private int giftUserId;
    private long giftUid;
    /**
     * BigDecimal, so fractional quantities can be stored, and an unset quantity is null.
     */
    private BigDecimal quantity;
    private String name;

    public SdkGiftPackageItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

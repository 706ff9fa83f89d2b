/*
 * Holds one line of a gift package sale: the parent sale uid, the package uid and package user id,
 * unit price, quantity, line total, and one SdkGuider. Each value is set independently, with no
 * derived fields.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

public class GiftPackageSellInfoItem {
    private long giftPackageSellInfoUid;
    private long giftPackageUid;
    private int giftPackageUserId;
    private BigDecimal giftPackageSellPrice;
    /**
     * Quantity is a BigDecimal, so fractional counts are allowed.
     */
    private BigDecimal giftPackageSellQuantity;
    /**
     * Stored as given rather than computed. With a price of 12.50 and a quantity of 2, it holds
     * 25.00 only if the caller sets it so.
     */
    private BigDecimal totalAmount;
    /**
     * Despite the plural name, this holds a single SdkGuider reference, which is null until set.
     */
    private SdkGuider guiders;

    public long getGiftPackageSellInfoUid() {
        return giftPackageSellInfoUid;
    }

    public void setGiftPackageSellInfoUid(long giftPackageSellInfoUid) {
        this.giftPackageSellInfoUid = giftPackageSellInfoUid;
    }

    public long getGiftPackageUid() {
        return giftPackageUid;
    }

    public void setGiftPackageUid(long giftPackageUid) {
        this.giftPackageUid = giftPackageUid;
    }

    public int getGiftPackageUserId() {
        return giftPackageUserId;
    }

    public void setGiftPackageUserId(int giftPackageUserId) {
        this.giftPackageUserId = giftPackageUserId;
    }

    public BigDecimal getGiftPackageSellPrice() {
        return giftPackageSellPrice;
    }

    public void setGiftPackageSellPrice(BigDecimal giftPackageSellPrice) {
        this.giftPackageSellPrice = giftPackageSellPrice;
    }

    public BigDecimal getGiftPackageSellQuantity() {
        return giftPackageSellQuantity;
    }

    public void setGiftPackageSellQuantity(BigDecimal giftPackageSellQuantity) {
        this.giftPackageSellQuantity = giftPackageSellQuantity;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public SdkGuider getGuiders() {
        return guiders;
    }

    public void setGuiders(SdkGuider guiders) {
        this.guiders = guiders;
    }
}

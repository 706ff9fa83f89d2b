/*
 * Describes a promotion coupon: its uid, code length, name and description, printing options,
 * available quantity, required amount, enable flag, start and end dates, and available begin and
 * end times, all kept as plain values. Only printable has a preset value (1); the other ints start
 * at 0, and the strings and the amount start at null. Equality and hashing depend on the uid
 * alone, so a coupon loaded twice compares equal to itself and collapses into one entry in
 * hash-based collections.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkPromotionCoupon implements Serializable {
    private static final long serialVersionUID = -4810098114421117043L;
    private long uid;
    private int codeLength;
    private String name;
    private String description;
    /**
     * Starts at 1, so a coupon counts as printable unless the flag is changed; the other int flags
     * start at 0.
     */
    private int printable = 1;
    private int avaliableQuantity;
    private String couponTemplate;
    private int printingRequireCustomer;
    private int printingRequireAmount;
    /**
     * No check ties this amount to printingRequireAmount; both are stored as given.
     */
    private BigDecimal requiredAmount;
    private int enable;
    /**
     * Dates and times are plain strings with no parsing or ordering check, so an end before the
     * start is accepted.
     */
    private String startDate;
    private String endDate;
    /**
     * 可用开始时间
     */
    private String avaliableBeginTime;
    /**
     * 可用结束时间
     */
    private String avaliableEndTime;
    /**
     * 是否能即时使用
     */
    private int canUseJustInTime;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getCodeLength() {
        return codeLength;
    }

    public void setCodeLength(int codeLength) {
        this.codeLength = codeLength;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getAvaliableQuantity() {
        return avaliableQuantity;
    }

    public void setAvaliableQuantity(int avaliableQuantity) {
        this.avaliableQuantity = avaliableQuantity;
    }

    public String getCouponTemplate() {
        return couponTemplate;
    }

    public void setCouponTemplate(String couponTemplate) {
        this.couponTemplate = couponTemplate;
    }

    public int getPrintingRequireCustomer() {
        return printingRequireCustomer;
    }

    public void setPrintingRequireCustomer(int printingRequireCustomer) {
        this.printingRequireCustomer = printingRequireCustomer;
    }

    public int getPrintingRequireAmount() {
        return printingRequireAmount;
    }

    public void setPrintingRequireAmount(int printingRequireAmount) {
        this.printingRequireAmount = printingRequireAmount;
    }

    public BigDecimal getRequiredAmount() {
        return requiredAmount;
    }

    public void setRequiredAmount(BigDecimal requiredAmount) {
        this.requiredAmount = requiredAmount;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getAvaliableBeginTime() {
        return avaliableBeginTime;
    }

    public void setAvaliableBeginTime(String avaliableBeginTime) {
        this.avaliableBeginTime = avaliableBeginTime;
    }

    public String getAvaliableEndTime() {
        return avaliableEndTime;
    }

    public void setAvaliableEndTime(String avaliableEndTime) {
        this.avaliableEndTime = avaliableEndTime;
    }

    public int getCanUseJustInTime() {
        return canUseJustInTime;
    }

    public void setCanUseJustInTime(int canUseJustInTime) {
        this.canUseJustInTime = canUseJustInTime;
    }

    public int getPrintable() {
        return printable;
    }

    public void setPrintable(int printable) {
        this.printable = printable;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // An exact class comparison rejects null and subclasses before the cast below.
        if (o == null || o.getClass() != SdkPromotionCoupon.class) {
            return false;
        }
        // Identity shortcut; the uid check below would give the same answer.
        if (o == this) {
            return true;
        }

        // Equal uids make equal coupons whatever their names, dates or flags.
        if (uid == ((SdkPromotionCoupon) o).uid) {
            result = true;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same folding as Long.hashCode, which stays consistent with the uid-only equals.
        return (int) (uid ^ (uid >>> 32));
    }

    /**
     * Static accessor that returns the serialization version constant; calling it needs no
     * instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}

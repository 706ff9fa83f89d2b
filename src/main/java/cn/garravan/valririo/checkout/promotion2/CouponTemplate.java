/*
 * Stores a coupon template's settings: identity, code length, name and template text, validity
 * dates and usable times held as strings, available quantity, printing conditions, required spend,
 * and printable and enable flags. No logic runs here. Several fields, such as description,
 * startDate, the usable times, available quantity and canUseJustInTime, have setters but no
 * getters in this class, so they are write-only from this type's own API.
 */
package cn.garravan.valririo.checkout.promotion2;

import java.math.BigDecimal;

/**
 * <p>
 * 优惠券模板
 * </p>
 *
 */
public class CouponTemplate {

    /**
     * 优惠券模板UID
     */
    private long uid;

    /**
     * 优惠券码长度
     */
    private int codeLength;

    /**
     * 优惠券模板名称
     */
    private String name;

    /**
     * 优惠券模板
     */
    private String couponTemplate;

    /**
     * 优惠券模板描述
     */
    private String description;


    /**
     * 优惠券开始日期
     */
    private String startDate;

    /**
     * 优惠券结束日期
     */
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
     * 可用数量
     */
    private int avaliableQuantity;



    /**
     * 即时可用
     */
    private int canUseJustInTime;


    /**
     * 打印要求消费数量
     */
    private int printingRequireAmount;

    /**
     * 打印要求用户
     */
    private int printingRequireCustomer;


    /**
     * 优惠券使用需要金额
     */
    private BigDecimal requiredAmount;

    /**
     * 是否可打印
     */
    private Integer printable;


    /**
     * 是否启用
     */
    private int enable;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * Stored without any check, so zero or negative lengths are kept as given.
     */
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

    /**
     * Dates and times are plain strings; nothing here parses them or checks their format.
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }


    public void setAvaliableBeginTime(String avaliableBeginTime) {
        this.avaliableBeginTime = avaliableBeginTime;
    }

    public void setAvaliableEndTime(String avaliableEndTime) {
        this.avaliableEndTime = avaliableEndTime;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public void setCanUseJustInTime(int canUseJustInTime) {
        this.canUseJustInTime = canUseJustInTime;
    }

    public int getPrintingRequireAmount() {
        return printingRequireAmount;
    }

    public void setPrintingRequireAmount(int printingRequireAmount) {
        this.printingRequireAmount = printingRequireAmount;
    }

    /**
     * Null until set; a caller comparing it against an order amount must check for null first.
     */
    public BigDecimal getRequiredAmount() {
        return requiredAmount;
    }

    public void setRequiredAmount(BigDecimal requiredAmount) {
        this.requiredAmount = requiredAmount;
    }

    /**
     * Boxed, so it can be null and unboxing it to int throws NullPointerException; the int flags
     * such as enable instead default to 0.
     */
    public Integer getPrintable() {
        return printable;
    }

    public void setPrintable(Integer printable) {
        this.printable = printable;
    }

    /**
     * A primitive int, so an instance built without setEnable reads as 0.
     */
    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getPrintingRequireCustomer() {
        return printingRequireCustomer;
    }

    public void setPrintingRequireCustomer(int printingRequireCustomer) {
        this.printingRequireCustomer = printingRequireCustomer;
    }
}

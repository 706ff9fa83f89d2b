/*
 * Serializable and cloneable value object for a pass product. It covers product identity and
 * labels, usage and available counts, total and original price, enable flag, payment methods,
 * owning rule uid, time and usage limits, commission and shop visibility. Apart from accessors its
 * only logic is a clone override. Primitive and boxed fields are mixed, so an unset int reads as 0
 * while an unset Integer reads as null. Several boxed fields, such as duration, time limit type,
 * commission and shop visibility, can only be set here and have no getters.
 */
package cn.garravan.valririo.checkout.promotion2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * <p>
 * 次卡商品
 * </p>
 *
 */
public class CustomerPassProduct implements Serializable, Cloneable {
    /**
     * Fixed so that serialized instances stay readable after compatible class changes; changing
     * the number makes data serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -2052968007679311623L;
    private long uid;
    /**
     * 描述
     */
    private String description;
    /**
     * 次卡商品UID
     */
    private Long productUid;
    /**
     * 商品使用次数
     */
    private int productUsageCount;
    /**
     * 可用次数
     */
    private int availableTimes;
    /**
     * 总价格
     */
    private BigDecimal price;
    /**
     * 商品原价
     */
    private BigDecimal originalPrice;
    /**
     * 是否启用
     */
    private int enable;
    /**
     * 客户次卡UID
     */
    private long customerPassProductUid;

    /**
     * 商品名称
     */
    private String productName;

    /**
     * 商品skuNo
     */
    private String productSku;
    /**
     * 商品条码
     */
    private String productBarcode;


    /**
     * 次卡套餐 支持支付方式
     */
    private String payMethod;

    /**
     * 所属促销规则UID
     */
    private Long promotionRuleUid;

    /**
     * 次卡使用限制类型
     */
    private Integer usageLimitType;

    /**
     * 限制开始时间
     */
    private Timestamp limitBeginDateTime;

    /**
     * 限制结束时间
     */
    private Timestamp limitEndDateTime;

    /**
     * 天数
     */
    private Integer durationInDays;

    /**
     * 分成类型
     */
    private Integer commissionType;

    /**
     * 分成值
     */
    private BigDecimal commissionValue;

    /**
     * 是否在网店中显示
     */
    private Integer showInEshop;


    /**
     * 是否限时
     */
    private Integer timeLimitable;


    /**
     * 使用次数限制
     */
    private Integer usageLimitTimes;

    /**
     * 可销售次数
     */
    private Integer sellableTimes;

    /**
     * 时间限制类型
     */
    private Integer timeLimitType;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Boxed Long, so it is null until set, unlike the primitive uid fields.
     */
    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public int getProductUsageCount() {
        return productUsageCount;
    }

    public void setProductUsageCount(int productUsageCount) {
        this.productUsageCount = productUsageCount;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getAvailableTimes() {
        return availableTimes;
    }

    public void setAvailableTimes(int availableTimes) {
        this.availableTimes = availableTimes;
    }

    public long getCustomerPassProductUid() {
        return customerPassProductUid;
    }

    public void setCustomerPassProductUid(long customerPassProductUid) {
        this.customerPassProductUid = customerPassProductUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductSku(String productSku) {
        this.productSku = productSku;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public Long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(Long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    /**
     * Unboxes the Integer field, so calling this before any setUsageLimitType, or after storing
     * null, throws NullPointerException.
     */
    public int getUsageLimitType() {
        return usageLimitType;
    }

    /**
     * There are two overloads of this setter. This one boxes the int; the Integer one below also
     * accepts null, which then makes getUsageLimitType throw.
     */
    public void setUsageLimitType(int usageLimitType) {
        this.usageLimitType = usageLimitType;
    }

    public void setDurationInDays(Integer durationInDays) {
        this.durationInDays = durationInDays;
    }

    public void setTimeLimitType(Integer timeLimitType) {
        this.timeLimitType = timeLimitType;
    }

    /**
     * Only the reference is stored; the begin time has no getter here, while the end time does.
     */
    public void setLimitBeginDateTime(Timestamp limitBeginDateTime) {
        this.limitBeginDateTime = limitBeginDateTime;
    }

    /**
     * Timestamp is mutable and is returned as the stored reference, so a caller changing it
     * changes this object.
     */
    public Timestamp getLimitEndDateTime() {
        return limitEndDateTime;
    }

    public void setLimitEndDateTime(Timestamp limitEndDateTime) {
        this.limitEndDateTime = limitEndDateTime;
    }

    public void setCommissionType(Integer commissionType) {
        this.commissionType = commissionType;
    }

    public void setCommissionValue(BigDecimal commissionValue) {
        this.commissionValue = commissionValue;
    }

    public void setShowInEshop(Integer showInEshop) {
        this.showInEshop = showInEshop;
    }

    /**
     * Integer overload of the int setter above; it stores null as is.
     */
    public void setUsageLimitType(Integer usageLimitType) {
        this.usageLimitType = usageLimitType;
    }

    public Integer getUsageLimitTimes() {
        return usageLimitTimes;
    }

    public void setUsageLimitTimes(Integer usageLimitTimes) {
        this.usageLimitTimes = usageLimitTimes;
    }

    public Integer getSellableTimes() {
        return sellableTimes;
    }

    public void setSellableTimes(Integer sellableTimes) {
        this.sellableTimes = sellableTimes;
    }

    /**
     * Object.clone copies fields shallowly. The copy shares the BigDecimal, String and Timestamp
     * references, so mutating a shared Timestamp through the copy also changes the original.
     * Implementing Cloneable is what keeps super.clone from throwing.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * No setter exists in this class, so an instance filled only through setters returns null
     * here.
     */
    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public Integer getTimeLimitable() {
        return timeLimitable;
    }

    public void setTimeLimitable(Integer timeLimitable) {
        this.timeLimitable = timeLimitable;
    }
}

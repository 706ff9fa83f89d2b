/*
 * Holds shared per-product settings for a user as plain fields with pass-through getters and
 * setters. The settings cover commission, reward points, timing and minimum minutes, PLU code,
 * batch and stock options, brand, stock position, discard price type and preparation time. userId
 * and productUid are primitives that default to 0. Every other field is a wrapper or a String that
 * reads null until set, and no setter validates input.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncProductCommonAttribute extends Entity {

    /**
     * The Integer id is separate from productUid, and setting one never changes the other.
     */
    private Integer id;

    private int userId;

    private long productUid;

    private Integer commissionType;

    /**
     * commissionValue is stored apart from commissionType, and no setter links the two.
     */
    private BigDecimal commissionValue;

    private BigDecimal rewardPoint;

    private Integer isTiming;

    /**
     * minutesForSalePrice and atLeastMinutes are independent Integers; nothing checks one against
     * the other or against isTiming.
     */
    private Integer minutesForSalePrice;

    private Integer atLeastMinutes;

    /**
     * pluCode and stockPosition are Strings stored as given, with no trimming or length check.
     */
    private String pluCode;

    private Integer canAppointed;

    private Integer enableBatch;

    private Integer stockDeductionType;

    /**
     * Declared as BigDecimal, so any value read from it is a BigDecimal, not an Integer like
     * commissionType.
     */
    private BigDecimal rewardPointType;

    private Long brandUid;

    private String stockPosition;

    /**
     * A Short, so setDiscardPriceType needs a short-typed argument; passing an int literal such as
     * 1 without a cast does not compile.
     */
    private Short discardPriceType;

    /**
     * Held as a Long; this class sets no unit or range on it.
     */
    private Long preparationTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public Integer getCommissionType() {
        return commissionType;
    }

    public void setCommissionType(Integer commissionType) {
        this.commissionType = commissionType;
    }

    public BigDecimal getCommissionValue() {
        return commissionValue;
    }

    public void setCommissionValue(BigDecimal commissionValue) {
        this.commissionValue = commissionValue;
    }

    public BigDecimal getRewardPoint() {
        return rewardPoint;
    }

    public void setRewardPoint(BigDecimal rewardPoint) {
        this.rewardPoint = rewardPoint;
    }

    public Integer getIsTiming() {
        return isTiming;
    }

    public void setIsTiming(Integer isTiming) {
        this.isTiming = isTiming;
    }

    public Integer getMinutesForSalePrice() {
        return minutesForSalePrice;
    }

    public void setMinutesForSalePrice(Integer minutesForSalePrice) {
        this.minutesForSalePrice = minutesForSalePrice;
    }

    public Integer getAtLeastMinutes() {
        return atLeastMinutes;
    }

    public void setAtLeastMinutes(Integer atLeastMinutes) {
        this.atLeastMinutes = atLeastMinutes;
    }

    public String getPluCode() {
        return pluCode;
    }

    public void setPluCode(String pluCode) {
        this.pluCode = pluCode;
    }

    public Integer getCanAppointed() {
        return canAppointed;
    }

    public void setCanAppointed(Integer canAppointed) {
        this.canAppointed = canAppointed;
    }

    public Integer getEnableBatch() {
        return enableBatch;
    }

    public void setEnableBatch(Integer enableBatch) {
        this.enableBatch = enableBatch;
    }

    public Integer getStockDeductionType() {
        return stockDeductionType;
    }

    public void setStockDeductionType(Integer stockDeductionType) {
        this.stockDeductionType = stockDeductionType;
    }

    public BigDecimal getRewardPointType() {
        return rewardPointType;
    }

    public void setRewardPointType(BigDecimal rewardPointType) {
        this.rewardPointType = rewardPointType;
    }

    public Long getBrandUid() {
        return brandUid;
    }

    public void setBrandUid(Long brandUid) {
        this.brandUid = brandUid;
    }

    public String getStockPosition() {
        return stockPosition;
    }

    public void setStockPosition(String stockPosition) {
        this.stockPosition = stockPosition;
    }

    public Short getDiscardPriceType() {
        return discardPriceType;
    }

    public void setDiscardPriceType(Short discardPriceType) {
        this.discardPriceType = discardPriceType;
    }

    public Long getPreparationTime() {
        return preparationTime;
    }

    public void setPreparationTime(Long preparationTime) {
        this.preparationTime = preparationTime;
    }
}

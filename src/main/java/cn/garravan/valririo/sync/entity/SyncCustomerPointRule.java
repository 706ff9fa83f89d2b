/*
 * Holds one user's point rule as plain fields with pass-through accessors. The fields cover
 * whether points are earned and redeemed, how amounts convert to points and back, and flags for
 * barcode products and discounted sales. The primitives (uid, userId, the two type fields,
 * barcodeProductPoint and discountNoPoint) default to 0. The enable flags and BigDecimal amounts
 * default to null.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

public class SyncCustomerPointRule extends Entity {

    /**
     * 唯一标识，主键
     */
    private long uid;

    private int userId;

    /**
     * 是否启用积分奖励
     */
    private Integer enablePointReward;

    /**
     * 奖励发放方式
     */
    private int pointRewardType;

    /**
     * 支付时的订单满足指定金额奖励积分
     */
    private BigDecimal pointRewardRequiredAmount;

    /**
     * 消费金额转换积分
     */
    private BigDecimal amountExchangePoint;

    /**
     * 是否启用积分兑换
     */
    private Integer enablePointExchange;

    /**
     * 积分兑换类型
     */
    private int pointExchangeType;

    /**
     * pointExchangeAmount, amountToExchange and pointExchangeOneProduct are nullable BigDecimals
     * with no defaults, so a rule built without them reports null rather than zero.
     */
    private BigDecimal pointExchangeAmount;

    private BigDecimal amountToExchange;

    private BigDecimal pointExchangeOneProduct;

    /**
     * barcodeProductPoint and discountNoPoint are ints rather than Integers, unlike the two enable
     * flags, so they read 0 when unset and can never be null.
     */
    private int barcodeProductPoint;

    private int discountNoPoint;

    public long getUid() {
        return uid;
    }

    /**
     * Because uid is a primitive long, an unset rule reports uid 0; callers cannot use null to
     * tell a new rule from a stored one.
     */
    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public Integer getEnablePointReward() {
        return enablePointReward;
    }

    public void setEnablePointReward(Integer enablePointReward) {
        this.enablePointReward = enablePointReward;
    }

    public int getPointRewardType() {
        return pointRewardType;
    }

    /**
     * pointRewardType and pointExchangeType accept any int; no range is enforced here.
     */
    public void setPointRewardType(int pointRewardType) {
        this.pointRewardType = pointRewardType;
    }

    public BigDecimal getPointRewardRequiredAmount() {
        return pointRewardRequiredAmount;
    }

    /**
     * Stores the threshold amount unchanged, keeping its scale, so 50 and 50.00 differ under
     * equals.
     */
    public void setPointRewardRequiredAmount(BigDecimal pointRewardRequiredAmount) {
        this.pointRewardRequiredAmount = pointRewardRequiredAmount;
    }

    public BigDecimal getAmountExchangePoint() {
        return amountExchangePoint;
    }

    public void setAmountExchangePoint(BigDecimal amountExchangePoint) {
        this.amountExchangePoint = amountExchangePoint;
    }

    public Integer getEnablePointExchange() {
        return enablePointExchange;
    }

    public void setEnablePointExchange(Integer enablePointExchange) {
        this.enablePointExchange = enablePointExchange;
    }

    public int getPointExchangeType() {
        return pointExchangeType;
    }

    public void setPointExchangeType(int pointExchangeType) {
        this.pointExchangeType = pointExchangeType;
    }

    public BigDecimal getPointExchangeAmount() {
        return pointExchangeAmount;
    }

    public void setPointExchangeAmount(BigDecimal pointExchangeAmount) {
        this.pointExchangeAmount = pointExchangeAmount;
    }

    public BigDecimal getAmountToExchange() {
        return amountToExchange;
    }

    public void setAmountToExchange(BigDecimal amountToExchange) {
        this.amountToExchange = amountToExchange;
    }

    public BigDecimal getPointExchangeOneProduct() {
        return pointExchangeOneProduct;
    }

    public void setPointExchangeOneProduct(BigDecimal pointExchangeOneProduct) {
        this.pointExchangeOneProduct = pointExchangeOneProduct;
    }

    public int getBarcodeProductPoint() {
        return barcodeProductPoint;
    }

    public void setBarcodeProductPoint(int barcodeProductPoint) {
        this.barcodeProductPoint = barcodeProductPoint;
    }

    public int getDiscountNoPoint() {
        return discountNoPoint;
    }

    public void setDiscountNoPoint(int discountNoPoint) {
        this.discountNoPoint = discountNoPoint;
    }
}

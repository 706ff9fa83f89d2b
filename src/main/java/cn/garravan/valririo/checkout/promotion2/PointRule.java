/*
 * Holds point settings: how money converts to points, the points needed to exchange for an amount
 * or for one product, exchange and reward types, exchange limits, and two int flags. Every field
 * is stored independently, with no cross-checks. The field comment says pointRewardType decides
 * which other fields apply, but that choice is not made here. Only the barcode flag is interpreted
 * inside this class. Unlike the promotion classes, it does not extend PromotionRule2.
 */
package cn.garravan.valririo.checkout.promotion2;

import cn.garravan.valririo.checkout.discount3.DecimalUtils;

import java.math.BigDecimal;

public class PointRule {

    private long uid;

    /**
     * 兑换金额得积分  决定将金额抵扣多少积分
     */
    private BigDecimal amountExchangePoint;

    /**
     * 本次需要的积分
     */
    private BigDecimal pointExchangeAmount;


    /**
     * 积分兑换一个商品必须积分数 ，用来保存商品兑换时候 一个商品锁定积分多少
     */
    private BigDecimal pointExchangeOneProduct;

    /**
     * 积分兑换类型
     */
    private int pointExchangeType;

    /**
     * 积分兑换商品 条件积分数
     */
    private BigDecimal pointRewardRequiredAmount;

    /**
     * 积分兑换金额 条件积分数
     */
    private BigDecimal amountToExchange;

    /**
     * 是否有积分商品
     */
    private int barcodeProductPoint;

    /**
     * 是否享受折扣不积分
     */
    private int discountNoPoint;


    /**
     * 积分奖励 类型 决定其他字段的信息
     */
    private int pointRewardType;


    /**
     * 积分兑换限制类型
     */
    private int exchangeLimitType;

    /**
     * 积分兑换限制次数
     */
    private int exchangeLimitTimes;


    public int getExchangeLimitType() {
        return exchangeLimitType;
    }

    public void setExchangeLimitType(int exchangeLimitType) {
        this.exchangeLimitType = exchangeLimitType;
    }

    public int getPointRewardType() {
        return pointRewardType;
    }

    public void setPointRewardType(int pointRewardType) {
        this.pointRewardType = pointRewardType;
    }

    public BigDecimal getAmountExchangePoint() {
        return amountExchangePoint;
    }

    public void setAmountExchangePoint(BigDecimal amountExchangePoint) {
        this.amountExchangePoint = amountExchangePoint;
    }

    public int getExchangeLimitTimes() {
        return exchangeLimitTimes;
    }

    public void setExchangeLimitTimes(int exchangeLimitTimes) {
        this.exchangeLimitTimes = exchangeLimitTimes;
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

    public BigDecimal getPointExchangeOneProduct() {
        return pointExchangeOneProduct;
    }

    public void setPointExchangeOneProduct(BigDecimal pointExchangeOneProduct) {
        this.pointExchangeOneProduct = pointExchangeOneProduct;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getPointRewardRequiredAmount() {
        return pointRewardRequiredAmount;
    }

    public void setPointRewardRequiredAmount(BigDecimal pointRewardRequiredAmount) {
        this.pointRewardRequiredAmount = pointRewardRequiredAmount;
    }

    /**
     * No getter returns the raw value; it is read only through hasBarcodeProductPoint.
     */
    public void setBarcodeProductPoint(int barcodeProductPoint) {
        this.barcodeProductPoint = barcodeProductPoint;
    }

    public BigDecimal getAmountToExchange() {
        return amountToExchange;
    }

    public void setAmountToExchange(BigDecimal amountToExchange) {
        this.amountToExchange = amountToExchange;
    }

    /**
     * Turns the int flag into a boolean by comparing it with 1 through DecimalUtils.equals, so an
     * instance that never had the flag set still holds 0.
     */
    public boolean hasBarcodeProductPoint() {
        return DecimalUtils.equals(1, this.barcodeProductPoint);
    }

    /**
     * Unlike the barcode flag, this flag is exposed raw, so each caller must interpret the int
     * itself.
     */
    public int getDiscountNoPoint() {
        return discountNoPoint;
    }

    public void setDiscountNoPoint(int discountNoPoint) {
        this.discountNoPoint = discountNoPoint;
    }

}

/*
 * Serializable holder for the money figures of one checkout: amount due, amount paid in, change,
 * item quantity, total, and four kinds of saving. Each value is a BigDecimal with a plain getter
 * and setter. Nothing here computes or checks a value. Change is not derived from the amounts due
 * and paid in, and the savings are not summed into the total, so callers must fill the fields
 * consistently. Every field stays null until it is set.
 */
package cn.valririo.www.otto.data;

import java.io.Serializable;
import java.math.BigDecimal;

public class CDPayInfoData implements Serializable {

    /**
     * The version id is fixed, so serialized instances stay readable for as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 1860017185598836178L;

    /**
     * The three amounts here are independent fields; setting the amount due or the amount paid in
     * never updates change.
     */
    private BigDecimal purchaseAmount;    //应收
    private BigDecimal payInAmount;       //实收
    private BigDecimal change;            //找零

    /**
     * Quantity is a BigDecimal rather than an int, so fractional quantities can be carried as
     * given.
     */
    private BigDecimal quantity;      // 商品数量
    private BigDecimal totalAmount;   // 总金额
    private BigDecimal savingOfProductDiscount;       // 商品优惠
    private BigDecimal savingOfTotalDiscount;     // 整单优惠
    private BigDecimal savingOfCoupon;     // 优惠劵优惠
    private BigDecimal savingOfPoint;     // 积分抵现

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getSavingOfProductDiscount() {
        return savingOfProductDiscount;
    }

    public void setSavingOfProductDiscount(BigDecimal savingOfProductDiscount) {
        this.savingOfProductDiscount = savingOfProductDiscount;
    }

    public BigDecimal getSavingOfTotalDiscount() {
        return savingOfTotalDiscount;
    }

    public void setSavingOfTotalDiscount(BigDecimal savingOfTotalDiscount) {
        this.savingOfTotalDiscount = savingOfTotalDiscount;
    }

    public BigDecimal getSavingOfCoupon() {
        return savingOfCoupon;
    }

    public void setSavingOfCoupon(BigDecimal savingOfCoupon) {
        this.savingOfCoupon = savingOfCoupon;
    }

    public BigDecimal getSavingOfPoint() {
        return savingOfPoint;
    }

    public void setSavingOfPoint(BigDecimal savingOfPoint) {
        this.savingOfPoint = savingOfPoint;
    }

    public BigDecimal getPurchaseAmount() {
        return purchaseAmount;
    }

    public void setPurchaseAmount(BigDecimal purchaseAmount) {
        this.purchaseAmount = purchaseAmount;
    }

    public BigDecimal getPayInAmount() {
        return payInAmount;
    }

    public void setPayInAmount(BigDecimal payInAmount) {
        this.payInAmount = payInAmount;
    }

    public BigDecimal getChange() {
        return change;
    }

    public void setChange(BigDecimal change) {
        this.change = change;
    }
}

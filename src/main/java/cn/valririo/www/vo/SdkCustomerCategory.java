/*
 * Serializable customer category identified by uid, with a discount, a name, a purchase amount, a
 * pay-upgrade flag and a point flag. Equality and hashing depend on uid alone, so two instances
 * loaded separately match whenever their uids match, whatever their other fields hold.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCustomerCategory implements Serializable {
    private static final long serialVersionUID = 1L;

    private long uid;
    private BigDecimal discount;
    private String name;
    private BigDecimal purchaseAmount;
    private int payUpgrade;
    /**
     * Integer, so null (not given) is distinct from 0, unlike the int payUpgrade.
     */
    private Integer isPoint;

    public SdkCustomerCategory(long uid) {
        this.uid = uid;
    }

    /**
     * Sets name and discount from the arguments; purchaseAmount and isPoint stay null and
     * payUpgrade stays 0.
     */
    public SdkCustomerCategory(long uid, String name, BigDecimal discount) {
        this.uid = uid;
        this.name = name;
        this.discount = discount;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getPurchaseAmount() {
        return purchaseAmount;
    }

    public void setPurchaseAmount(BigDecimal purchaseAmount) {
        this.purchaseAmount = purchaseAmount;
    }

    public int getPayUpgrade() {
        return payUpgrade;
    }

    public void setPayUpgrade(int payUpgrade) {
        this.payUpgrade = payUpgrade;
    }

    public Integer getIsPoint() {
        return isPoint;
    }

    public void setIsPoint(Integer isPoint) {
        this.isPoint = isPoint;
    }

    /**
     * uid 相同即同一会员等级：编辑会员页按 equals 在等级列表里找会员的等级（两处各是自己的对象）。
     */
    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof SdkCustomerCategory && uid == ((SdkCustomerCategory) o).uid);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit uid into 32 bits the way Long.hashCode does, which keeps it consistent
        // with equals; for uid 5 the result is 5.
        return (int) (uid ^ (uid >>> 32));
    }
}

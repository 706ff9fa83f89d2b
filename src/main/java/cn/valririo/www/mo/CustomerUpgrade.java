/*
 * Holds one member-upgrade record as a plain mutable bean: payment amount and method code, upgrade
 * time, the category reached, cashier, guider, remark and an external order number. It carries no
 * logic. Each setter stores its argument as given, with no checks, and each getter returns the
 * stored value. The two primitive uids read 0 until set, while the boxed category and cashier
 * uids, like the other object fields, read null until set.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkGuider;

import java.math.BigDecimal;

public class CustomerUpgrade {

    //流水uid
    private long uid;

    //会员uid
    private long customerUid;

    //升级支付金额
    private BigDecimal upgradePayAmount;

    //支付方式
    private Integer payMethodCode;

    //升级时间
    private String datetime;

    //升级后的会员级别
    private Long customerCategoryUid;
    //收银员
    private Long cashierUid;

    //导购员
    SdkGuider guider;

    /**
     * Free-form text, stored unchanged; null and empty strings are both accepted.
     */
    private String remark;

    /**
     * Kept as a String, so leading zeros or letters survive exactly as given; no format or
     * uniqueness is enforced here.
     */
    private String externalOrderNo;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public BigDecimal getUpgradePayAmount() {
        return upgradePayAmount;
    }

    public void setUpgradePayAmount(BigDecimal upgradePayAmount) {
        this.upgradePayAmount = upgradePayAmount;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public Long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(Long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public Long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(Long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public SdkGuider getGuider() {
        return guider;
    }

    public void setGuider(SdkGuider guider) {
        this.guider = guider;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }
}

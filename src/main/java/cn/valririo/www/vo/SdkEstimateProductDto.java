/*
 * Header of an estimate record: its uid, the cashier uid, a remark, a timestamp and a list of
 * SdkEstimateProductItem lines, all filled through plain setters.
 */
package cn.valririo.www.vo;

import java.util.Date;
import java.util.List;

public class SdkEstimateProductDto {
    private long uid;
    private long cashierUid;
    private String remark;
    /**
     * java.util.Date is mutable and the getter returns the stored object, so changing the returned
     * Date changes this record.
     */
    private Date dateTime;
    /**
     * Null until set; the list is kept by reference.
     */
    private List<SdkEstimateProductItem> estimateProducts;

    public SdkEstimateProductDto() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public List<SdkEstimateProductItem> getEstimateProducts() {
        return estimateProducts;
    }

    public void setEstimateProducts(List<SdkEstimateProductItem> estimateProducts) {
        this.estimateProducts = estimateProducts;
    }
}

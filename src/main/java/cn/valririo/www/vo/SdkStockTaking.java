/*
 * Groups the lines of one stock taking, each an SdkStockTakingItem, under a cashier uid and a
 * remark.
 */
package cn.valririo.www.vo;

import java.util.List;

public class SdkStockTaking {
    /**
     * Primitive, so it reads 0 until setCashierUid is called.
     */
    private long cashierUid;
    /**
     * Null until set, and held by reference.
     */
    private List<SdkStockTakingItem> sdkStockTakingItems;
    private String remark;

    public SdkStockTaking() {
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public List<SdkStockTakingItem> getSdkStockTakingItems() {
        return sdkStockTakingItems;
    }

    public void setSdkStockTakingItems(List<SdkStockTakingItem> sdkStockTakingItems) {
        this.sdkStockTakingItems = sdkStockTakingItems;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}

/*
 * Describes one gift package sale: its uid, customer and cashier uids, the sold item lines, a
 * total amount, a pay method code and a text timestamp. The item type has its own field for a sale
 * uid, but this class neither sets that field nor checks it against its own uid.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;
import java.util.List;

public class GiftPackageSellInfo {
    private long uid;
    private long customerUid;
    private long cashierUid;
    private List<GiftPackageSellInfoItem> items;
    /**
     * totalAmount is stored as given, not summed from the items, so it can differ from their sum.
     */
    private BigDecimal totalAmount;
    /**
     * Boxed Integer, so null means no code was set. Unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer payMethodCode;
    private String dateTime;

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

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public List<GiftPackageSellInfoItem> getItems() {
        return items;
    }

    public void setItems(List<GiftPackageSellInfoItem> items) {
        this.items = items;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}

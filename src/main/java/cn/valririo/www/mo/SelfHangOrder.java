/*
 * Describes a hang order: its uid and datetime, area and table given as uid strings, raw JSON
 * strings and parsed objects, plus amounts, headcount, remark, sales guiders and customer details.
 * Every accessor just reads or writes its field. The JSON strings, the parsed
 * SelfHangRestaurantArea and the table list are never derived from one another here, so whoever
 * fills the object must keep each pair consistent. SelfHangOrderContent pairs one of these with
 * its item list.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;
import java.util.List;

/**
 * Starts with all references null, all numbers 0 and allowCustomerBalance false.
 */
public class SelfHangOrder {
    /**
     * The order's own id is a long while areaUId and tableUId are Strings, so comparing them with
     * numeric ids needs a conversion.
     */
    private long uId;
    private String datetime;
    private String areaUId;
    private String areaJson;
    private SelfHangRestaurantArea restaurantArea;
    private String tableJson;
    private String tableUId;
    /**
     * A list, so one order can refer to several tables. It is stored by reference, not copied.
     */
    private List<SelfHangRestaurantTable> restaurantTable;
    private long markNo;
    private long cashierUId;
    /**
     * discount and totalAmount are not recomputed from items or from each other here. Each is
     * returned as last set, or null if never set.
     */
    private BigDecimal discount;
    private BigDecimal totalAmount;
    private int peopleQty;
    private String remark;
    private long appointmentUid;
    private String byName;
    /**
     * Stored by reference; each SdkSaleGuider inside carries its own commission list.
     */
    private List<SdkSaleGuider> saleGuiderList;
    /**
     * Defaults to false until the setter changes it.
     */
    private boolean allowCustomerBalance;
    private String customerNumber;
    /**
     * customer is a String held next to customerNumber; neither is checked against the other.
     */
    private String customer;

    public SelfHangOrder() {
    }

    public long getUId() {
        return uId;
    }

    public void setUId(long uId) {
        this.uId = uId;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getAreaUId() {
        return areaUId;
    }

    public void setAreaUId(String areaUId) {
        this.areaUId = areaUId;
    }

    public String getAreaJson() {
        return areaJson;
    }

    public void setAreaJson(String areaJson) {
        this.areaJson = areaJson;
    }

    public SelfHangRestaurantArea getRestaurantArea() {
        return restaurantArea;
    }

    public void setRestaurantArea(SelfHangRestaurantArea restaurantArea) {
        this.restaurantArea = restaurantArea;
    }

    public String getTableJson() {
        return tableJson;
    }

    public void setTableJson(String tableJson) {
        this.tableJson = tableJson;
    }

    public String getTableUId() {
        return tableUId;
    }

    public void setTableUId(String tableUId) {
        this.tableUId = tableUId;
    }

    public List<SelfHangRestaurantTable> getRestaurantTable() {
        return restaurantTable;
    }

    public void setRestaurantTable(List<SelfHangRestaurantTable> restaurantTable) {
        this.restaurantTable = restaurantTable;
    }

    public long getMarkNo() {
        return markNo;
    }

    public void setMarkNo(long markNo) {
        this.markNo = markNo;
    }

    public long getCashierUId() {
        return cashierUId;
    }

    public void setCashierUId(long cashierUId) {
        this.cashierUId = cashierUId;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getPeopleQty() {
        return peopleQty;
    }

    public void setPeopleQty(int peopleQty) {
        this.peopleQty = peopleQty;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getAppointmentUid() {
        return appointmentUid;
    }

    public void setAppointmentUid(long appointmentUid) {
        this.appointmentUid = appointmentUid;
    }

    public String getByName() {
        return byName;
    }

    public void setByName(String byName) {
        this.byName = byName;
    }

    public List<SdkSaleGuider> getSaleGuiderList() {
        return saleGuiderList;
    }

    public void setSaleGuiderList(List<SdkSaleGuider> saleGuiderList) {
        this.saleGuiderList = saleGuiderList;
    }

    public boolean getAllowCustomerBalance() {
        return allowCustomerBalance;
    }

    public void setAllowCustomerBalance(boolean allowCustomerBalance) {
        this.allowCustomerBalance = allowCustomerBalance;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }
}

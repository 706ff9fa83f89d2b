package cn.valririo.www.mo;

import java.math.BigDecimal;
import java.util.List;

public class SelfHangOrder {
    private long uId;
    private String datetime;
    private long areaUId;
    private String areaJson;
    private SelfHangRestaurantArea restaurantArea;
    private String tableJson;
    private long tableUId;
    private List<SelfHangRestaurantTable> restaurantTable;
    private String markNo;
    private long cashierUId;
    private BigDecimal discount;
    private BigDecimal totalAmount;
    private BigDecimal peopleQty;
    private String remark;
    private long appointmentUid;
    private String byName;
    private List<SdkSaleGuider> saleGuiderList;
    private boolean allowCustomerBalance;
    private String customerNumber;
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

    public long getAreaUId() {
        return areaUId;
    }

    public void setAreaUId(long areaUId) {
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

    public long getTableUId() {
        return tableUId;
    }

    public void setTableUId(long tableUId) {
        this.tableUId = tableUId;
    }

    public List<SelfHangRestaurantTable> getRestaurantTable() {
        return restaurantTable;
    }

    public void setRestaurantTable(List<SelfHangRestaurantTable> restaurantTable) {
        this.restaurantTable = restaurantTable;
    }

    public String getMarkNo() {
        return markNo;
    }

    public void setMarkNo(String markNo) {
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

    public BigDecimal getPeopleQty() {
        return peopleQty;
    }

    public void setPeopleQty(BigDecimal peopleQty) {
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

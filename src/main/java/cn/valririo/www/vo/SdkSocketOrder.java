/*
 * Mutable order record that carries customer details, totals, fees, point usage, payment entries,
 * restaurant table data and two separate lists of order items. The constructor fills fourteen
 * fields, and every other field keeps its Java default, null or 0, until its setter runs.
 * Accessors store and return references as they are, so lists and Dates passed in or handed out
 * are shared with the caller. Amounts come in mixed forms: the totals and the discount are
 * strings, while fees and points are BigDecimal.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class SdkSocketOrder {
    /**
     * Numeric id set by the constructor; as a primitive it can never be null.
     */
    private long id;
    private String paymentMethod;
    /**
     * Order time kept as an unparsed string, unlike deliveryTime, which is a Date.
     */
    private String datetime;
    private String reservationTime;
    private String customerName;
    private String customerNumber;
    private String customerTel;
    /**
     * discount, totalAmount, totalProfit and totalQuantity are strings, so any arithmetic on them
     * needs parsing by the caller, and a malformed value only fails at that point.
     */
    private String discount;
    private String totalAmount;
    private String orderNo;
    private String comment;
    private String customerAddress;
    /**
     * A boxed Long, unlike the other uid fields, so it is null until setCustomerUid is called, and
     * unboxing it without a check throws NullPointerException.
     */
    private Long customerUid;
    private String totalProfit;
    private String totalQuantity;
    /**
     * Int code with no constants defined here; it defaults to 0.
     */
    private int deliveryType;
    private String orderSource;
    private String warehouseUserName;
    private String daySeq;
    /**
     * taxFee, serviceFee and shippingFee stay exact as BigDecimal but start as null rather than
     * zero, so summing them needs null checks.
     */
    private BigDecimal taxFee;
    private BigDecimal serviceFee;
    private BigDecimal shippingFee;
    private String restaurantAreaName;
    private String restaurantTableName;
    /**
     * Int code that defaults to 0 when it is never set.
     */
    private int stockFlowType;
    /**
     * Held as a String, while guiderUid and cashierUid are long.
     */
    private String warehouseUserId;
    private long guiderUid;
    /**
     * java.util.Date is mutable and is stored by reference, so changing the Date after
     * setDeliveryTime also changes this order's value.
     */
    private Date deliveryTime;
    /**
     * usedPoint and pointToMoney are BigDecimal and stay null until they are set.
     */
    private BigDecimal usedPoint;
    private BigDecimal pointToMoney;
    private String webOrderNo;
    /**
     * Payment entries; null until setOrderPayinfos is called.
     */
    private List<OrderPayInfo> orderPayinfos;
    /**
     * Item list filled by the constructor. It is a separate field from items, so setting one does
     * not update the other.
     */
    private List<SdkSocketOrderItem> sdkSocketOrderItems;
    private String markNO;
    private String sameId;
    private List<SdkRestaurantTable> sdkRestaurantTables;
    private long cashierUid;
    /**
     * Second item list, null until setItems is called; getSdkSocketOrderItems never reads it.
     */
    private List<SdkSocketOrderItem> items;
    private String remark;
    private String showName;
    /**
     * Plain int that defaults to 0; only setCount changes it.
     */
    private int count;

    /**
     * The parameters are positional and several neighbours are Strings (customerNumber,
     * customerName, customerTel, customerAddress), so swapped arguments still compile. The item
     * list is stored as the reference the caller passed.
     */
    public SdkSocketOrder(long id, String datetime, String customerNumber, String customerName, String customerTel, String customerAddress, List<SdkSocketOrderItem> sdkSocketOrderItems, String discount, String totalAmount, String totalProfit, String totalQuantity, String orderNo, String paymentMethod, String comment) {
        this.id = id;
        this.datetime = datetime;
        this.customerNumber = customerNumber;
        this.customerName = customerName;
        this.customerTel = customerTel;
        this.customerAddress = customerAddress;
        this.sdkSocketOrderItems = sdkSocketOrderItems;
        this.discount = discount;
        this.totalAmount = totalAmount;
        this.totalProfit = totalProfit;
        this.totalQuantity = totalQuantity;
        this.orderNo = orderNo;
        this.paymentMethod = paymentMethod;
        this.comment = comment;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    /**
     * Returns null when no customer uid was set, so check before assigning it to a long.
     */
    public Long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(Long customerUid) {
        this.customerUid = customerUid;
    }

    public String getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(String totalProfit) {
        this.totalProfit = totalProfit;
    }

    public String getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(String totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public String getWarehouseUserName() {
        return warehouseUserName;
    }

    public void setWarehouseUserName(String warehouseUserName) {
        this.warehouseUserName = warehouseUserName;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public BigDecimal getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    public String getRestaurantAreaName() {
        return restaurantAreaName;
    }

    public void setRestaurantAreaName(String restaurantAreaName) {
        this.restaurantAreaName = restaurantAreaName;
    }

    public String getRestaurantTableName() {
        return restaurantTableName;
    }

    public void setRestaurantTableName(String restaurantTableName) {
        this.restaurantTableName = restaurantTableName;
    }

    public int getStockFlowType() {
        return stockFlowType;
    }

    public void setStockFlowType(int stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public String getWarehouseUserId() {
        return warehouseUserId;
    }

    public void setWarehouseUserId(String warehouseUserId) {
        this.warehouseUserId = warehouseUserId;
    }

    public long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(long guiderUid) {
        this.guiderUid = guiderUid;
    }

    /**
     * Returns the stored Date itself, so edits the caller makes to it alter this order.
     */
    public Date getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(Date deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public BigDecimal getUsedPoint() {
        return usedPoint;
    }

    public void setUsedPoint(BigDecimal usedPoint) {
        this.usedPoint = usedPoint;
    }

    public BigDecimal getPointToMoney() {
        return pointToMoney;
    }

    public void setPointToMoney(BigDecimal pointToMoney) {
        this.pointToMoney = pointToMoney;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    /**
     * Returns the list reference or null, so callers must handle a missing payment list.
     */
    public List<OrderPayInfo> getOrderPayinfos() {
        return orderPayinfos;
    }

    public void setOrderPayinfos(List<OrderPayInfo> orderPayinfos) {
        this.orderPayinfos = orderPayinfos;
    }

    public List<SdkSocketOrderItem> getSdkSocketOrderItems() {
        return sdkSocketOrderItems;
    }

    public void setSdkSocketOrderItems(List<SdkSocketOrderItem> sdkSocketOrderItems) {
        this.sdkSocketOrderItems = sdkSocketOrderItems;
    }

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public String getSameId() {
        return sameId;
    }

    public void setSameId(String sameId) {
        this.sameId = sameId;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    public void setSdkRestaurantTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    /**
     * Reads only the items field and never sdkSocketOrderItems.
     */
    public List<SdkSocketOrderItem> getItems() {
        return items;
    }

    public void setItems(List<SdkSocketOrderItem> items) {
        this.items = items;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public int getCount() {
        return count;
    }

    /**
     * Accepts any int, negatives included; no range is enforced.
     */
    public void setCount(int count) {
        this.count = count;
    }
}

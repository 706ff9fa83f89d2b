/*
 * Carries one product order as a flat record: ids and numbers, source, delivery and reservation
 * details, customer data, money totals and fees, points, a payment list, invoice data, state and
 * refund codes, logistics links and timing. Every member is a plain field with a getter and
 * setter, so no value is checked, derived or kept in step with another; for example, totalAmount
 * is not recomputed from fees or discount. Integer fields can be null to mean not set, while int
 * and long fields read 0. Dates and the payment list are stored and returned by reference.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class Productorder implements Serializable {
    /**
     * This stays at 1L, so older serialized orders still load after compatible field additions,
     * and fields missing from the stream come back as 0, false or null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id is a boxed Integer, so null can stand for an order not yet given an id, and unboxing a
     * null id into an int throws NullPointerException.
     */
    private Integer id;
    private String orderNo;
    private String orderSource;
    /**
     * deliveryType and payType are boxed and can be null. Compare them with equals, or unbox after
     * a null check, because == on Integers outside the -128 to 127 cache compares references.
     */
    private Integer deliveryType;
    private String comment;
    private String customerTel;
    /**
     * reservationTime and reservationTimeStr are independent: setting one leaves the other as it
     * was, so code that reads both must set both.
     */
    private Date reservationTime;
    private String daySeq;
    private String restaurantAreaName;
    private String restaurantTableName;
    private String customerAddress;
    private Integer payType;
    private String paymentMethod;
    /**
     * The money fields are BigDecimal, so compare them with compareTo; under equals, 5.0 and 5.00
     * are not equal because scale is also compared.
     */
    private BigDecimal totalAmount;
    /**
     * The list is kept as given: getOrderPayinfos returns the same list, so adding a payment to it
     * changes this order, and the field stays null until set.
     */
    private List<OrderPayInfo> orderPayinfos;
    private BigDecimal poiReceive;
    private BigDecimal serviceFee;
    private String customerNumber;
    /**
     * customerId is a primitive int, so an order with no customer reads 0 here, whereas
     * customerName and customerNumber read null.
     */
    private int customerId;
    private String customerName;
    private BigDecimal customerMoneyAfterPayment;
    private BigDecimal discount;
    private BigDecimal totalProfit;
    private BigDecimal shippingFee;
    private BigDecimal packageFee;
    /**
     * usedPoint, pointToMoney and pointAfterUsed are independent BigDecimals, and this class does
     * no conversion between points and money.
     */
    private BigDecimal usedPoint;
    private BigDecimal pointToMoney;
    private Date deliveryTime;
    private String orderSourceSn;
    /**
     * stockFlowType is a primitive int, so an unset value reads 0.
     */
    private int stockFlowType;
    private String warehouseUserName;
    private String invoiceTitle;
    private String taxpayerId;
    /**
     * state is boxed and can be null, and auto-unboxing it, for example in a switch or an int
     * assignment, throws NullPointerException.
     */
    private Integer state;
    private BigDecimal taxFee;
    private String warehouseUserId;
    /**
     * guiderUid is a primitive long, so 0 means both no guider and never set, unlike the nullable
     * Long used in OperateLog.
     */
    private long guiderUid;
    private String webOrderNo;
    /**
     * time and millisecond are set separately and are not combined anywhere in this class.
     */
    private Date time;
    private int millisecond;
    private int storeId;
    /**
     * This int flag is read through getIsOnlinePaymentCompleted, so bean tools see a property
     * named isOnlinePaymentCompleted.
     */
    private int isOnlinePaymentCompleted;
    private long syncUid;
    private String orderSourceKey;
    private BigDecimal originalPrice;
    private Integer refundStauts;
    /**
     * hasInvoiced is an int flag that reads 0 until set.
     */
    private int hasInvoiced;
    private Date updateTime;
    private BigDecimal pointAfterUsed;
    private String cancelReason;
    private String refundReason;
    /**
     * logisticsOrderUid is a long and logisticsOrderType is an int, so both read 0 when no
     * logistics order is linked, while logisticsPlatform reads null.
     */
    private long logisticsOrderUid;
    private String logisticsPlatform;
    private int logisticsOrderType;
    /**
     * subscribeHangReceipt and subscribeKdsPrint are int flags that read 0 until set.
     */
    private int subscribeHangReceipt;
    private int subscribeKdsPrint;
    private String reservationTimeStr;
    /**
     * cargoType is boxed, so it stays null until set.
     */
    private Integer cargoType;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public Integer getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(Integer deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    /**
     * This returns the stored Date itself, so a caller who calls setTime on it changes this
     * order's reservation time.
     */
    public Date getReservationTime() {
        return reservationTime;
    }

    /**
     * The caller's Date is kept rather than copied, so later changes to that object show up here.
     */
    public void setReservationTime(Date reservationTime) {
        this.reservationTime = reservationTime;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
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

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public List<OrderPayInfo> getOrderPayinfos() {
        return orderPayinfos;
    }

    public void setOrderPayinfos(List<OrderPayInfo> orderPayinfos) {
        this.orderPayinfos = orderPayinfos;
    }

    public BigDecimal getPoiReceive() {
        return poiReceive;
    }

    public void setPoiReceive(BigDecimal poiReceive) {
        this.poiReceive = poiReceive;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public BigDecimal getCustomerMoneyAfterPayment() {
        return customerMoneyAfterPayment;
    }

    public void setCustomerMoneyAfterPayment(BigDecimal customerMoneyAfterPayment) {
        this.customerMoneyAfterPayment = customerMoneyAfterPayment;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public BigDecimal getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    public BigDecimal getPackageFee() {
        return packageFee;
    }

    public void setPackageFee(BigDecimal packageFee) {
        this.packageFee = packageFee;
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

    public Date getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(Date deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getOrderSourceSn() {
        return orderSourceSn;
    }

    public void setOrderSourceSn(String orderSourceSn) {
        this.orderSourceSn = orderSourceSn;
    }

    public int getStockFlowType() {
        return stockFlowType;
    }

    public void setStockFlowType(int stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public String getWarehouseUserName() {
        return warehouseUserName;
    }

    public void setWarehouseUserName(String warehouseUserName) {
        this.warehouseUserName = warehouseUserName;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public String getTaxpayerId() {
        return taxpayerId;
    }

    public void setTaxpayerId(String taxpayerId) {
        this.taxpayerId = taxpayerId;
    }

    /**
     * This returns null when no state was set, so check it before comparing it with an int
     * literal, which unboxes it.
     */
    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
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

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    /**
     * Like the other Date getters, this hands out the stored object, so mutating it mutates the
     * order.
     */
    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * This returns 0 when unset; it is not read from or written into the Date in time.
     */
    public int getMillisecond() {
        return millisecond;
    }

    public void setMillisecond(int millisecond) {
        this.millisecond = millisecond;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    /**
     * The int is passed through as set, so callers decide which values count as completed.
     */
    public int getIsOnlinePaymentCompleted() {
        return isOnlinePaymentCompleted;
    }

    public void setIsOnlinePaymentCompleted(int isOnlinePaymentCompleted) {
        this.isOnlinePaymentCompleted = isOnlinePaymentCompleted;
    }

    public long getSyncUid() {
        return syncUid;
    }

    public void setSyncUid(long syncUid) {
        this.syncUid = syncUid;
    }

    public String getOrderSourceKey() {
        return orderSourceKey;
    }

    public void setOrderSourceKey(String orderSourceKey) {
        this.orderSourceKey = orderSourceKey;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }

    /**
     * The accessors use the same spelling as the field, getRefundStauts and setRefundStauts, so
     * any mapping by property name must use that spelling too.
     */
    public Integer getRefundStauts() {
        return refundStauts;
    }

    public void setRefundStauts(Integer refundStauts) {
        this.refundStauts = refundStauts;
    }

    public int getHasInvoiced() {
        return hasInvoiced;
    }

    public void setHasInvoiced(int hasInvoiced) {
        this.hasInvoiced = hasInvoiced;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    /**
     * The given Date is stored by reference, so mutating it after the call changes this order's
     * update time.
     */
    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public BigDecimal getPointAfterUsed() {
        return pointAfterUsed;
    }

    public void setPointAfterUsed(BigDecimal pointAfterUsed) {
        this.pointAfterUsed = pointAfterUsed;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public String getRefundReason() {
        return refundReason;
    }

    public void setRefundReason(String refundReason) {
        this.refundReason = refundReason;
    }

    /**
     * This reads 0 when no logistics order uid was set.
     */
    public long getLogisticsOrderUid() {
        return logisticsOrderUid;
    }

    public void setLogisticsOrderUid(long logisticsOrderUid) {
        this.logisticsOrderUid = logisticsOrderUid;
    }

    public String getLogisticsPlatform() {
        return logisticsPlatform;
    }

    public void setLogisticsPlatform(String logisticsPlatform) {
        this.logisticsPlatform = logisticsPlatform;
    }

    public int getLogisticsOrderType() {
        return logisticsOrderType;
    }

    public void setLogisticsOrderType(int logisticsOrderType) {
        this.logisticsOrderType = logisticsOrderType;
    }

    public int getSubscribeHangReceipt() {
        return subscribeHangReceipt;
    }

    public void setSubscribeHangReceipt(int subscribeHangReceipt) {
        this.subscribeHangReceipt = subscribeHangReceipt;
    }

    public int getSubscribeKdsPrint() {
        return subscribeKdsPrint;
    }

    public void setSubscribeKdsPrint(int subscribeKdsPrint) {
        this.subscribeKdsPrint = subscribeKdsPrint;
    }

    public String getReservationTimeStr() {
        return reservationTimeStr;
    }

    /**
     * The text is stored as given; reservationTime is not parsed from it or updated.
     */
    public void setReservationTimeStr(String reservationTimeStr) {
        this.reservationTimeStr = reservationTimeStr;
    }

    public Integer getCargoType() {
        return cargoType;
    }

    /**
     * Passing null clears the cargo type, and an int argument is auto-boxed.
     */
    public void setCargoType(Integer cargoType) {
        this.cargoType = cargoType;
    }
}

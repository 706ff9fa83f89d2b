/*
 * Describes one sales ticket: its uid, sn and time, the cashier, customer and delivery type,
 * BigDecimal amounts (total, profit, discount, rounding and several fees), status flags kept as
 * ints, the payment method, two order-number strings and point use. It is Serializable with
 * serialVersionUID 1L. Serialization works only if the referenced SdkCashier, SdkCustomer and
 * SdkTicketDeliveryType objects are serializable or null. No amount is derived from another, so
 * totalAmount is not recomputed when a fee, the discount or the rounding changes.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class SdkTicket implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * refund, reversed and locked are ints rather than booleans; the class attaches no meaning to
     * their values and accepts any int.
     */
    private int refund;
    private long uid;
    private String sn;
    private BigDecimal totalAmount;
    /**
     * The ticket time is plain text, while deliveryTime below is a java.util.Date; the two are not
     * converted or compared here.
     */
    private String datetime;
    private int reversed;
    private String webOrderNo;
    private SdkTicketDeliveryType sdkTicketDeliveryType;
    private SdkCustomer sdkCustomer;
    private BigDecimal taxFee;
    private BigDecimal serviceFee;
    private SdkCashier sdkCashier;
    private BigDecimal discount;
    /**
     * peopleNum and spendOutStore are not constructor arguments, so they read 0 until set.
     */
    private int peopleNum;
    private BigDecimal rounding;
    private BigDecimal shippingFee;
    private BigDecimal totalProfit;
    private int spendOutStore;
    private String lakalaOrderNo;
    private BigDecimal gratuity;
    private int locked;
    private BigDecimal creditAmount;
    private String payMethod;
    /**
     * Date is mutable and is stored and returned by reference. Changing the object a caller passed
     * in or got back therefore also changes this ticket's delivery time.
     */
    private Date deliveryTime;
    private BigDecimal poiReceive;
    private BigDecimal packageFee;
    private BigDecimal usedPoint;
    private BigDecimal pointToMoney;

    /**
     * Creates a ticket that carries only its uid. Every object field starts null and every int
     * starts at 0, so code that reads amounts such as totalAmount from such a ticket gets null.
     */
    public SdkTicket(long uid) {
        this.uid = uid;
    }

    /**
     * Sets sixteen fields. taxFee, serviceFee, peopleNum, shippingFee, spendOutStore, gratuity,
     * creditAmount, deliveryTime, poiReceive, packageFee, usedPoint and pointToMoney are not
     * parameters and stay null or 0. totalAmount, discount and rounding are stored side by side,
     * and nothing checks that they agree.
     */
    public SdkTicket(long uid, SdkCashier sdkCashier, SdkCustomer sdkCustomer, SdkTicketDeliveryType sdkTicketDeliveryType, String sn, String datetime, BigDecimal totalAmount, BigDecimal totalProfit, BigDecimal discount, BigDecimal rounding, String payMethod, int refund, int reversed, int locked, String webOrderNo, String lakalaOrderNo) {
        this.uid = uid;
        this.sdkCashier = sdkCashier;
        this.sdkCustomer = sdkCustomer;
        this.sdkTicketDeliveryType = sdkTicketDeliveryType;
        this.sn = sn;
        this.datetime = datetime;
        this.totalAmount = totalAmount;
        this.totalProfit = totalProfit;
        this.discount = discount;
        this.rounding = rounding;
        this.payMethod = payMethod;
        this.refund = refund;
        this.reversed = reversed;
        this.locked = locked;
        this.webOrderNo = webOrderNo;
        this.lakalaOrderNo = lakalaOrderNo;
    }

    public int getRefund() {
        return refund;
    }

    public void setRefund(int refund) {
        this.refund = refund;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getReversed() {
        return reversed;
    }

    public void setReversed(int reversed) {
        this.reversed = reversed;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public SdkTicketDeliveryType getSdkTicketDeliveryType() {
        return sdkTicketDeliveryType;
    }

    public void setSdkTicketDeliveryType(SdkTicketDeliveryType sdkTicketDeliveryType) {
        this.sdkTicketDeliveryType = sdkTicketDeliveryType;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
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

    public SdkCashier getSdkCashier() {
        return sdkCashier;
    }

    public void setSdkCashier(SdkCashier sdkCashier) {
        this.sdkCashier = sdkCashier;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public int getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(int peopleNum) {
        this.peopleNum = peopleNum;
    }

    public BigDecimal getRounding() {
        return rounding;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public BigDecimal getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public int getSpendOutStore() {
        return spendOutStore;
    }

    public void setSpendOutStore(int spendOutStore) {
        this.spendOutStore = spendOutStore;
    }

    public String getLakalaOrderNo() {
        return lakalaOrderNo;
    }

    public void setLakalaOrderNo(String lakalaOrderNo) {
        this.lakalaOrderNo = lakalaOrderNo;
    }

    public BigDecimal getGratuity() {
        return gratuity;
    }

    public void setGratuity(BigDecimal gratuity) {
        this.gratuity = gratuity;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public Date getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(Date deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public BigDecimal getPoiReceive() {
        return poiReceive;
    }

    public void setPoiReceive(BigDecimal poiReceive) {
        this.poiReceive = poiReceive;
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

    /**
     * usedPoint and pointToMoney are independent fields; no conversion links one to the other
     * here.
     */
    public BigDecimal getPointToMoney() {
        return pointToMoney;
    }

    public void setPointToMoney(BigDecimal pointToMoney) {
        this.pointToMoney = pointToMoney;
    }
}

/*
 * Holds the data for one ticket being added. That data is header figures such as totals, discount,
 * rounding and payment method, plus lists of line items, payments, card costs, guiders and tags.
 * Every field is read and written through plain getters and setters that do no validation or
 * calculation. Instances are Serializable, and the field names serve as Gson JSON keys, except the
 * payment list, which is bound to "ticketpayments". Some fields start with non-null values (an
 * empty item list, zero customer balance and zero points) so callers can read them before any
 * setter runs; the other object fields start null and the primitives start at 0.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.SdkSaleGuider;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SdkTicketAdd implements Serializable {
    /**
     * Fixed serialization version, so instances written by Java serialization can still be read
     * back after compatible field additions; changing the number makes earlier serialized tickets
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -304782948765058681L;

    /**
     * 主键
     */
    private long uid;
    /**
     * 收银员ID
     */
    private long cashierUid;

    /**
     * 顾客ID
     */
    private long customerUid;

    /**
     * 订单号
     */
    private String sn;

    /**
     * 交易日期
     */
    private Date datetime;

    /**
     * 消费金额
     */
    private BigDecimal totalAmount;

    /**
     * 利润
     */
    private BigDecimal totalProfit;

    /**
     * 折扣
     */
    private BigDecimal discount;

    /**
     * 抹零
     */
    private BigDecimal rounding;

    /**
     * 支付方式
     */
    private String payMethod;

    /**
     * 退单标志（0/1）
     */
    private int refund;

    /**
     * 是否红冲
     */
    private int reversed;

    /**
     * 锁定标志（0/1）
     */
    private int locked;
    /**
     * 备注
     */
    private String remark;

    /**
     * 小票项
     */
    private List<SdkTicketAddItem> ticketItems = new ArrayList<>();

    /**
     * 付款方式
     */
    @SerializedName("ticketpayments")
    private List<SdkTicketPayment> sdkTicketpayments;

    /**
     * 平台订单号
     */
    private String webOrderNo;

    /**
     * 顾客余额
     */
    private BigDecimal customerMoney = BigDecimal.ZERO;

    /**
     * 会员积分
     */
    private BigDecimal customerPoint = BigDecimal.ZERO;

    /**
     * 原单Id
     */
    private Long sellTicketUid = null;

    /**
     * An int flag that starts at 0; this class only stores and returns it, so any meaning of other
     * values comes from its callers.
     */
    private int alreadyCalculatePointToMoney = 0;

    /**
     * Starts null, unlike customerMoney and customerPoint, so code that sums fees must check for
     * null before calling add.
     */
    private BigDecimal taxFee;

    private BigDecimal serviceFee;

    /**
     * A wrapper type, so an absent value stays null instead of 0; a missing head count can be told
     * apart from an explicit zero.
     */
    private Integer peopleNum;

    /**
     * Also an Integer wrapper, so null means not given, while 0 is a real value.
     */
    private Integer spendOutStore;

    /**
     * Held by reference as set; no copy is taken, so changes to the passed object show through
     * this ticket.
     */
    private TicketOnTable ticketOnTable;

    /**
     * 导购Id
     */
    private Long guiderUid;

    /**
     * 小票标签Id
     */
    private List<Long> userTicketTagUidList;

    /**
     * 额外费用
     */
    private BigDecimal extraCharge;

    /**
     * Transient, so both Java serialization and Gson's default settings skip it, and a
     * deserialized copy always has false here. It is separate from the int reversed field, which
     * is serialized.
     */
    private transient boolean reversedFlag = false;

    /**
     * 出入库流水
     */
    private TicketStockFlowDto stockFlow;

    /**
     * 预付卡金额
     */
    private List<PrepaidCardCost> prepaidCardCostList;

    /**
     * 外部订单号
     */
    private String externalOrderNo;

    /**
     * 本地订单号
     */
    private String localOrderNo;

    /**
     * 会员积分抵消多少钱
     */
    private BigDecimal moneyFromCustomerPoint;

    /**
     * 购物卡金额
     */
    private List<ShoppingCardCost> shoppingCardCostList;

    /**
     * 运费
     */
    private BigDecimal shippingFee;

    /**
     * 营业员
     */
    private List<SdkSaleGuider> saleGuiderList;

    /**
     * 挂单uid
     */
    private List<Long> hangOrderTempUids;

    /**
     * 小费
     */
    private BigDecimal gratuity;

    /**
     * 信用额
     */
    private BigDecimal creditAmount;

    /**
     * Returns the live list, not a copy; adding or removing items through it changes this ticket
     * directly.
     */
    public List<SdkTicketAddItem> getTicketItems() {
        return ticketItems;
    }

    /**
     * Replaces the list reference. Passing null discards the empty default, and later calls to
     * getTicketItems then return null.
     */
    public void setTicketItems(List<SdkTicketAddItem> ticketItems) {
        this.ticketItems = ticketItems;
    }

    public BigDecimal getCustomerMoney() {
        return customerMoney;
    }

    /**
     * Accepts null, which overrides the ZERO default, so readers cannot assume a non-null balance
     * once this has been called.
     */
    public void setCustomerMoney(BigDecimal customerMoney) {
        this.customerMoney = customerMoney;
    }

    public BigDecimal getCustomerPoint() {
        return customerPoint;
    }

    /**
     * Like setCustomerMoney, this can replace the ZERO default with null.
     */
    public void setCustomerPoint(BigDecimal customerPoint) {
        this.customerPoint = customerPoint;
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

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getRounding() {
        return rounding;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public int getRefund() {
        return refund;
    }

    public void setRefund(int refund) {
        this.refund = refund;
    }

    public int getReversed() {
        return reversed;
    }

    public void setReversed(int reversed) {
        this.reversed = reversed;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    /**
     * Gson reads and writes this list under the key "ticketpayments" because of the annotation,
     * not under the Java field name. Renaming the field therefore leaves the JSON key unchanged.
     */
    public List<SdkTicketPayment> getSdkTicketpayments() {
        return sdkTicketpayments;
    }

    public void setSdkTicketpayments(List<SdkTicketPayment> sdkTicketpayments) {
        this.sdkTicketpayments = sdkTicketpayments;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    /**
     * Returns null until a value is set, because the field is a Long that starts null;
     * auto-unboxing it into a long would then throw NullPointerException.
     */
    public Long getSellTicketUid() {
        return sellTicketUid;
    }

    public void setSellTicketUid(Long sellTicketUid) {
        this.sellTicketUid = sellTicketUid;
    }

    public int getAlreadyCalculatePointToMoney() {
        return alreadyCalculatePointToMoney;
    }

    public void setAlreadyCalculatePointToMoney(int alreadyCalculatePointToMoney) {
        this.alreadyCalculatePointToMoney = alreadyCalculatePointToMoney;
    }

    /**
     * Returns the same transient field as isReversedFlag; both accessors exist, so either name can
     * be used to read the flag.
     */
    public boolean getReversedFlag() {
        return reversedFlag;
    }

    /**
     * Changes only the transient flag and leaves the serialized reversed int as it was, so the two
     * can disagree.
     */
    public void setReversedFlag(boolean reversedFlag) {
        this.reversedFlag = reversedFlag;
    }

    public List<ShoppingCardCost> getShoppingCardCostList() {
        return shoppingCardCostList;
    }

    public void setShoppingCardCostList(List<ShoppingCardCost> shoppingCardCostList) {
        this.shoppingCardCostList = shoppingCardCostList;
    }

    /**
     * Same value as getReversedFlag.
     */
    public boolean isReversedFlag() {
        return reversedFlag;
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

    public Integer getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(Integer peopleNum) {
        this.peopleNum = peopleNum;
    }

    public Integer getSpendOutStore() {
        return spendOutStore;
    }

    public void setSpendOutStore(Integer spendOutStore) {
        this.spendOutStore = spendOutStore;
    }

    public TicketOnTable getTicketOnTable() {
        return ticketOnTable;
    }

    public void setTicketOnTable(TicketOnTable ticketOnTable) {
        this.ticketOnTable = ticketOnTable;
    }

    public Long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(Long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public List<Long> getUserTicketTagUidList() {
        return userTicketTagUidList;
    }

    public void setUserTicketTagUidList(List<Long> userTicketTagUidList) {
        this.userTicketTagUidList = userTicketTagUidList;
    }

    public BigDecimal getExtraCharge() {
        return extraCharge;
    }

    public void setExtraCharge(BigDecimal extraCharge) {
        this.extraCharge = extraCharge;
    }

    public TicketStockFlowDto getStockFlow() {
        return stockFlow;
    }

    public void setStockFlow(TicketStockFlowDto stockFlow) {
        this.stockFlow = stockFlow;
    }

    /**
     * Returns the stored list reference or null; nothing here defaults it to empty.
     */
    public List<PrepaidCardCost> getPrepaidCardCostList() {
        return prepaidCardCostList;
    }

    public void setPrepaidCardCostList(List<PrepaidCardCost> prepaidCardCostList) {
        this.prepaidCardCostList = prepaidCardCostList;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public BigDecimal getMoneyFromCustomerPoint() {
        return moneyFromCustomerPoint;
    }

    /**
     * No default value, so this is null until set, even though customerPoint starts at zero.
     */
    public void setMoneyFromCustomerPoint(BigDecimal moneyFromCustomerPoint) {
        this.moneyFromCustomerPoint = moneyFromCustomerPoint;
    }

    public BigDecimal getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    public List<SdkSaleGuider> getSaleGuiderList() {
        return saleGuiderList;
    }

    public void setSaleGuiderList(List<SdkSaleGuider> saleGuiderList) {
        this.saleGuiderList = saleGuiderList;
    }

    public List<Long> getHangOrderTempUids() {
        return hangOrderTempUids;
    }

    /**
     * Stores the list reference as given, without copying it.
     */
    public void setHangOrderTempUids(List<Long> hangOrderTempUids) {
        this.hangOrderTempUids = hangOrderTempUids;
    }

    public BigDecimal getGratuity() {
        return gratuity;
    }

    public void setGratuity(BigDecimal gratuity) {
        this.gratuity = gratuity;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    /**
     * Stores the amount as given; like the other fee fields, it has no default and may stay null.
     */
    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }
}

/*
 * Gathers one sale ticket into a single serializable object. It holds the core SdkTicket and its
 * payment lines, cash taken and change, customer balance and points, table, guider and card-cost
 * lists, delivery and invoice details, reversal details and hang-order links. The constructor sets
 * seven values: the ticket, four money amounts and the sent and printed state codes. Every other
 * field starts at null or 0 until its setter runs. Getters and setters pass references through
 * unchanged, so a list read from a getter is the very list the setter stored. A nested enum
 * supplies the label for the one payment method it defines.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class Ticket implements Serializable {
    /**
     * Java serialization compares this id with the one in a serialized stream, so changing it
     * makes previously written Ticket bytes fail with InvalidClassException. Serializing succeeds
     * only if every non-null, non-transient field value, including the Sdk objects and list
     * elements, is itself serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The central SdkTicket is set by the constructor and can be swapped through setSdkTicket;
     * nothing in this class derives a value from it.
     */
    private SdkTicket sdkTicket;
    /**
     * Payment lines stay null until setSdkTicketpayments is called, because the constructor does
     * not touch them.
     */
    private List<SdkTicketPayment> sdkTicketpayments;
    private String remark;
    private String markNO;
    private SdkGuider sdkGuider;
    private String orderSource;
    /**
     * sdkRestaurantTables, like every list field here, starts null rather than empty, so code that
     * iterates it needs a null check first.
     */
    private List<SdkRestaurantTable> sdkRestaurantTables;
    private String orderName;
    private String orderTel;
    private String orderAddress;
    /**
     * sentState and printedState are int codes set by the constructor; nothing here limits their
     * values.
     */
    private int sentState;
    /**
     * takeMoney and changeMoney come from the constructor, while changeSave stays null until set.
     * No arithmetic in this class ties these amounts together, so keeping them consistent is left
     * to the code that fills them.
     */
    private BigDecimal takeMoney;
    private long sellTicketUid;
    private int stockFlowType;
    /**
     * customerRewardPoint and appliedMoneyFromCustomerPoint start null; among the point amounts,
     * only customerPoint is given by the constructor.
     */
    private BigDecimal customerRewardPoint;
    /**
     * shoppingCardCostList and prepaidCardCostList hold per-card cost entries and are both null
     * until their setters run.
     */
    private List<ShoppingCardCost> shoppingCardCostList;
    private String daySeq;
    private String reservationTime;
    private BigDecimal appliedMoneyFromCustomerPoint;
    private String warehouseUserName;
    private BigDecimal changeMoney;
    private BigDecimal customerPoint;
    private BigDecimal surchargeAmount;
    private String orderComment;
    /**
     * isHangReceipt, alreadyCalculatePointToMoney and prePay are int fields rather than booleans,
     * so any int can be stored, and an unset field reads as 0.
     */
    private int isHangReceipt;
    private long warehouseUserId;
    private List<Long> userTicketTagUids;
    private String externalOrderNo;
    private String localOrderNo;
    private List<PrepaidCardCost> prepaidCardCostList;
    private BigDecimal customerBalance;
    private int alreadyCalculatePointToMoney;
    /**
     * reverCashierUid, reverTime and reverRemark belong together. reverTime, like reservationTime,
     * is kept as a String, so no date parsing or time-zone handling happens here.
     */
    private long reverCashierUid;
    private String reverTime;
    private String reverRemark;
    private int prePay;
    private int pickupType;
    /**
     * SdkSaleGuider is not imported, so it resolves to a type in this same package, unlike the
     * imported Sdk types from the vo package.
     */
    private List<SdkSaleGuider> saleGuiderList;
    private List<Long> hangOrderTempUids;
    /**
     * sameId is a primitive long, so an unset value reads as 0, the same as a stored 0, while
     * hangOrderTempUids stays null until set.
     */
    private long sameId;
    private String orderSourceSn;
    /**
     * invoiceTitle, taxpayerId and paymentMethod are free strings, stored and returned as given
     * with no format check.
     */
    private String invoiceTitle;
    private String taxpayerId;
    private String paymentMethod;
    private int printedState;
    private BigDecimal changeSave;
    private String showName;

    /**
     * The four BigDecimal parameters share a type, so swapping takeMoney, changeMoney,
     * customerBalance and customerPoint compiles silently, and the same holds for the two int
     * states. Each argument is stored with no null check, so a null amount passed here comes back
     * as null from its getter.
     */
    public Ticket(SdkTicket sdkTicket, BigDecimal takeMoney, BigDecimal changeMoney, BigDecimal customerBalance, BigDecimal customerPoint, int sentState, int printedState) {
        this.sdkTicket = sdkTicket;
        this.takeMoney = takeMoney;
        this.changeMoney = changeMoney;
        this.customerBalance = customerBalance;
        this.customerPoint = customerPoint;
        this.sentState = sentState;
        this.printedState = printedState;
    }

    public SdkTicket getSdkTicket() {
        return sdkTicket;
    }

    public void setSdkTicket(SdkTicket sdkTicket) {
        this.sdkTicket = sdkTicket;
    }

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

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public SdkGuider getSdkGuider() {
        return sdkGuider;
    }

    public void setSdkGuider(SdkGuider sdkGuider) {
        this.sdkGuider = sdkGuider;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    public void setSdkRestaurantTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getOrderTel() {
        return orderTel;
    }

    public void setOrderTel(String orderTel) {
        this.orderTel = orderTel;
    }

    public String getOrderAddress() {
        return orderAddress;
    }

    public void setOrderAddress(String orderAddress) {
        this.orderAddress = orderAddress;
    }

    public int getSentState() {
        return sentState;
    }

    public void setSentState(int sentState) {
        this.sentState = sentState;
    }

    public BigDecimal getTakeMoney() {
        return takeMoney;
    }

    public void setTakeMoney(BigDecimal takeMoney) {
        this.takeMoney = takeMoney;
    }

    public long getSellTicketUid() {
        return sellTicketUid;
    }

    public void setSellTicketUid(long sellTicketUid) {
        this.sellTicketUid = sellTicketUid;
    }

    public int getStockFlowType() {
        return stockFlowType;
    }

    public void setStockFlowType(int stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public BigDecimal getCustomerRewardPoint() {
        return customerRewardPoint;
    }

    public void setCustomerRewardPoint(BigDecimal customerRewardPoint) {
        this.customerRewardPoint = customerRewardPoint;
    }

    public List<ShoppingCardCost> getShoppingCardCostList() {
        return shoppingCardCostList;
    }

    public void setShoppingCardCostList(List<ShoppingCardCost> shoppingCardCostList) {
        this.shoppingCardCostList = shoppingCardCostList;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public BigDecimal getAppliedMoneyFromCustomerPoint() {
        return appliedMoneyFromCustomerPoint;
    }

    public void setAppliedMoneyFromCustomerPoint(BigDecimal appliedMoneyFromCustomerPoint) {
        this.appliedMoneyFromCustomerPoint = appliedMoneyFromCustomerPoint;
    }

    public String getWarehouseUserName() {
        return warehouseUserName;
    }

    public void setWarehouseUserName(String warehouseUserName) {
        this.warehouseUserName = warehouseUserName;
    }

    public BigDecimal getChangeMoney() {
        return changeMoney;
    }

    public void setChangeMoney(BigDecimal changeMoney) {
        this.changeMoney = changeMoney;
    }

    public BigDecimal getCustomerPoint() {
        return customerPoint;
    }

    public void setCustomerPoint(BigDecimal customerPoint) {
        this.customerPoint = customerPoint;
    }

    public BigDecimal getSurchargeAmount() {
        return surchargeAmount;
    }

    public void setSurchargeAmount(BigDecimal surchargeAmount) {
        this.surchargeAmount = surchargeAmount;
    }

    public String getOrderComment() {
        return orderComment;
    }

    public void setOrderComment(String orderComment) {
        this.orderComment = orderComment;
    }

    public int getIsHangReceipt() {
        return isHangReceipt;
    }

    public void setIsHangReceipt(int isHangReceipt) {
        this.isHangReceipt = isHangReceipt;
    }

    public long getWarehouseUserId() {
        return warehouseUserId;
    }

    public void setWarehouseUserId(long warehouseUserId) {
        this.warehouseUserId = warehouseUserId;
    }

    public List<Long> getUserTicketTagUids() {
        return userTicketTagUids;
    }

    public void setUserTicketTagUids(List<Long> userTicketTagUids) {
        this.userTicketTagUids = userTicketTagUids;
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

    public List<PrepaidCardCost> getPrepaidCardCostList() {
        return prepaidCardCostList;
    }

    public void setPrepaidCardCostList(List<PrepaidCardCost> prepaidCardCostList) {
        this.prepaidCardCostList = prepaidCardCostList;
    }

    public BigDecimal getCustomerBalance() {
        return customerBalance;
    }

    public void setCustomerBalance(BigDecimal customerBalance) {
        this.customerBalance = customerBalance;
    }

    public int getAlreadyCalculatePointToMoney() {
        return alreadyCalculatePointToMoney;
    }

    public void setAlreadyCalculatePointToMoney(int alreadyCalculatePointToMoney) {
        this.alreadyCalculatePointToMoney = alreadyCalculatePointToMoney;
    }

    public long getReverCashierUid() {
        return reverCashierUid;
    }

    public void setReverCashierUid(long reverCashierUid) {
        this.reverCashierUid = reverCashierUid;
    }

    public String getReverTime() {
        return reverTime;
    }

    public void setReverTime(String reverTime) {
        this.reverTime = reverTime;
    }

    public String getReverRemark() {
        return reverRemark;
    }

    public void setReverRemark(String reverRemark) {
        this.reverRemark = reverRemark;
    }

    public int getPrePay() {
        return prePay;
    }

    public void setPrePay(int prePay) {
        this.prePay = prePay;
    }

    public int getPickupType() {
        return pickupType;
    }

    public void setPickupType(int pickupType) {
        this.pickupType = pickupType;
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

    public void setHangOrderTempUids(List<Long> hangOrderTempUids) {
        this.hangOrderTempUids = hangOrderTempUids;
    }

    public long getSameId() {
        return sameId;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }

    public String getOrderSourceSn() {
        return orderSourceSn;
    }

    public void setOrderSourceSn(String orderSourceSn) {
        this.orderSourceSn = orderSourceSn;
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

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public int getPrintedState() {
        return printedState;
    }

    public void setPrintedState(int printedState) {
        this.printedState = printedState;
    }

    public BigDecimal getChangeSave() {
        return changeSave;
    }

    public void setChangeSave(BigDecimal changeSave) {
        this.changeSave = changeSave;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    /**
     * 支付方式（挂单时按现金记）。
     */
    public enum PayMothor {
        /**
         * The only constant, so PayMothor.values() has one element; its label is fixed here and
         * returned unchanged by getMethorName.
         */
        PAYTYPE_CASH("现金");

        /**
         * Final and set once in the private enum constructor, so the label cannot change at run
         * time.
         */
        private final String methorName;

        PayMothor(String methorName) {
            this.methorName = methorName;
        }

        public String getMethorName() {
            return methorName;
        }
    }
}

/*
 * Holds one user's option set as a flat group of settings: point exchange values, a sales target,
 * several printer templates, balance values, message texts, sharing flags and fee rates. Every
 * value is stored and returned as given, so defaults come only from Java: 0 for int fields and
 * null for BigDecimal and String fields. No field depends on another inside this class.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 UserOption。
 */
public class SyncUserOption extends Entity {

    /**
     * There is no uid field here, unlike SyncUserFixedPayMethod; only id and userId are declared.
     */
    private long id;
    private int userId;
    /**
     * amountExchangePoint and pointExchangeAmount are both BigDecimals that stay null until set,
     * so any conversion using them needs a null check first.
     */
    private BigDecimal amountExchangePoint;
    private BigDecimal pointExchangeAmount;
    /**
     * An int that reads 0 until set.
     */
    private int populateFromStore;
    /**
     * Null until set. BigDecimal is immutable, so the reference returned by the getter cannot be
     * used to change this entity.
     */
    private BigDecimal weeklySalesTarget;
    /**
     * The ticket template exists as three independent Strings: this one, ticketPrinterTemplate80
     * and ticketPrinterTemplate110, which is declared last. Setting one does not change the
     * others.
     */
    private String ticketPrinterTemplate;
    private String ticketPrinterTemplate80;
    /**
     * An int kept apart from the template texts; this class does not pick one of the three ticket
     * templates from its value.
     */
    private int selectedTicketPrinterTemplate;
    private int barcodeProductPoint;
    /**
     * An int that reads 0 until set, with no range check.
     */
    private int stockBelowZero;
    /**
     * The six fields from balanceKeepWindow through balanceRoundingFen are independent ints. This
     * class enforces no rule among them, so several can be nonzero at once.
     */
    private int balanceKeepWindow;
    private int balanceWipeZeroJiao;
    private int balanceWipeZeroFen;
    private int balanceRoundingYuan;
    private int balanceRoundingJiao;
    private int balanceRoundingFen;
    /**
     * Message text stored verbatim; null until set, with no length limit here.
     */
    private String ticketReceiptMessage;
    /**
     * webOrderRewarning, customerPayAuth and customerPaidSendSms are ints that read 0 until set.
     */
    private int webOrderRewarning;
    private int customerPayAuth;
    private int customerPaidSendSms;
    /**
     * Stored verbatim and null until set.
     */
    private String labelMessage;
    /**
     * shareCustomer and customerRechargeToHeadquarter are ints that read 0 until set.
     */
    private int shareCustomer;
    private int customerRechargeToHeadquarter;
    /**
     * taxFeeRate and serviceFeeRate are null until set, and this class fixes no scale for them. In
     * BigDecimal multiplication the scales add, so 100.00 times 0.06 gives 6.0000.
     */
    private BigDecimal taxFeeRate;
    private BigDecimal serviceFeeRate;
    /**
     * The kitchen and chit templates each come as a plain and an 80 variant; only the ticket
     * template also has a 110 variant.
     */
    private String kitchenPrinterTemplate;
    private String kitchenPrinterTemplate80;
    private String chitPrinterTemplate;
    private String chitPrinterTemplate80;
    /**
     * The third ticket template variant, independent of ticketPrinterTemplate and
     * ticketPrinterTemplate80.
     */
    private String ticketPrinterTemplate110;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public BigDecimal getAmountExchangePoint() {
        return amountExchangePoint;
    }

    public void setAmountExchangePoint(BigDecimal amountExchangePoint) {
        this.amountExchangePoint = amountExchangePoint;
    }

    public BigDecimal getPointExchangeAmount() {
        return pointExchangeAmount;
    }

    public void setPointExchangeAmount(BigDecimal pointExchangeAmount) {
        this.pointExchangeAmount = pointExchangeAmount;
    }

    public int getPopulateFromStore() {
        return populateFromStore;
    }

    public void setPopulateFromStore(int populateFromStore) {
        this.populateFromStore = populateFromStore;
    }

    public BigDecimal getWeeklySalesTarget() {
        return weeklySalesTarget;
    }

    public void setWeeklySalesTarget(BigDecimal weeklySalesTarget) {
        this.weeklySalesTarget = weeklySalesTarget;
    }

    public String getTicketPrinterTemplate() {
        return ticketPrinterTemplate;
    }

    public void setTicketPrinterTemplate(String ticketPrinterTemplate) {
        this.ticketPrinterTemplate = ticketPrinterTemplate;
    }

    public String getTicketPrinterTemplate80() {
        return ticketPrinterTemplate80;
    }

    public void setTicketPrinterTemplate80(String ticketPrinterTemplate80) {
        this.ticketPrinterTemplate80 = ticketPrinterTemplate80;
    }

    public int getSelectedTicketPrinterTemplate() {
        return selectedTicketPrinterTemplate;
    }

    /**
     * Stores the int unchanged; nothing checks that it names an existing template.
     */
    public void setSelectedTicketPrinterTemplate(int selectedTicketPrinterTemplate) {
        this.selectedTicketPrinterTemplate = selectedTicketPrinterTemplate;
    }

    public int getBarcodeProductPoint() {
        return barcodeProductPoint;
    }

    public void setBarcodeProductPoint(int barcodeProductPoint) {
        this.barcodeProductPoint = barcodeProductPoint;
    }

    public int getStockBelowZero() {
        return stockBelowZero;
    }

    public void setStockBelowZero(int stockBelowZero) {
        this.stockBelowZero = stockBelowZero;
    }

    public int getBalanceKeepWindow() {
        return balanceKeepWindow;
    }

    public void setBalanceKeepWindow(int balanceKeepWindow) {
        this.balanceKeepWindow = balanceKeepWindow;
    }

    public int getBalanceWipeZeroJiao() {
        return balanceWipeZeroJiao;
    }

    public void setBalanceWipeZeroJiao(int balanceWipeZeroJiao) {
        this.balanceWipeZeroJiao = balanceWipeZeroJiao;
    }

    public int getBalanceWipeZeroFen() {
        return balanceWipeZeroFen;
    }

    public void setBalanceWipeZeroFen(int balanceWipeZeroFen) {
        this.balanceWipeZeroFen = balanceWipeZeroFen;
    }

    public int getBalanceRoundingYuan() {
        return balanceRoundingYuan;
    }

    public void setBalanceRoundingYuan(int balanceRoundingYuan) {
        this.balanceRoundingYuan = balanceRoundingYuan;
    }

    public int getBalanceRoundingJiao() {
        return balanceRoundingJiao;
    }

    public void setBalanceRoundingJiao(int balanceRoundingJiao) {
        this.balanceRoundingJiao = balanceRoundingJiao;
    }

    public int getBalanceRoundingFen() {
        return balanceRoundingFen;
    }

    public void setBalanceRoundingFen(int balanceRoundingFen) {
        this.balanceRoundingFen = balanceRoundingFen;
    }

    public String getTicketReceiptMessage() {
        return ticketReceiptMessage;
    }

    public void setTicketReceiptMessage(String ticketReceiptMessage) {
        this.ticketReceiptMessage = ticketReceiptMessage;
    }

    public int getWebOrderRewarning() {
        return webOrderRewarning;
    }

    public void setWebOrderRewarning(int webOrderRewarning) {
        this.webOrderRewarning = webOrderRewarning;
    }

    public int getCustomerPayAuth() {
        return customerPayAuth;
    }

    public void setCustomerPayAuth(int customerPayAuth) {
        this.customerPayAuth = customerPayAuth;
    }

    public int getCustomerPaidSendSms() {
        return customerPaidSendSms;
    }

    public void setCustomerPaidSendSms(int customerPaidSendSms) {
        this.customerPaidSendSms = customerPaidSendSms;
    }

    public String getLabelMessage() {
        return labelMessage;
    }

    public void setLabelMessage(String labelMessage) {
        this.labelMessage = labelMessage;
    }

    public int getShareCustomer() {
        return shareCustomer;
    }

    public void setShareCustomer(int shareCustomer) {
        this.shareCustomer = shareCustomer;
    }

    public int getCustomerRechargeToHeadquarter() {
        return customerRechargeToHeadquarter;
    }

    public void setCustomerRechargeToHeadquarter(int customerRechargeToHeadquarter) {
        this.customerRechargeToHeadquarter = customerRechargeToHeadquarter;
    }

    public BigDecimal getTaxFeeRate() {
        return taxFeeRate;
    }

    /**
     * Takes the given BigDecimal as is; null is accepted and stored.
     */
    public void setTaxFeeRate(BigDecimal taxFeeRate) {
        this.taxFeeRate = taxFeeRate;
    }

    public BigDecimal getServiceFeeRate() {
        return serviceFeeRate;
    }

    public void setServiceFeeRate(BigDecimal serviceFeeRate) {
        this.serviceFeeRate = serviceFeeRate;
    }

    public String getKitchenPrinterTemplate() {
        return kitchenPrinterTemplate;
    }

    public void setKitchenPrinterTemplate(String kitchenPrinterTemplate) {
        this.kitchenPrinterTemplate = kitchenPrinterTemplate;
    }

    public String getKitchenPrinterTemplate80() {
        return kitchenPrinterTemplate80;
    }

    public void setKitchenPrinterTemplate80(String kitchenPrinterTemplate80) {
        this.kitchenPrinterTemplate80 = kitchenPrinterTemplate80;
    }

    public String getChitPrinterTemplate() {
        return chitPrinterTemplate;
    }

    public void setChitPrinterTemplate(String chitPrinterTemplate) {
        this.chitPrinterTemplate = chitPrinterTemplate;
    }

    public String getChitPrinterTemplate80() {
        return chitPrinterTemplate80;
    }

    public void setChitPrinterTemplate80(String chitPrinterTemplate80) {
        this.chitPrinterTemplate80 = chitPrinterTemplate80;
    }

    public String getTicketPrinterTemplate110() {
        return ticketPrinterTemplate110;
    }

    public void setTicketPrinterTemplate110(String ticketPrinterTemplate110) {
        this.ticketPrinterTemplate110 = ticketPrinterTemplate110;
    }
}

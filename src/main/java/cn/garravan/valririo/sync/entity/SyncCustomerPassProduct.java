/*
 * Records one customer's purchase of a pass product as plain fields with unchecked getters and
 * setters. The fields cover who bought it and through whom, how many uses it has, its prices, its
 * validity window and its deletion details. Every field is a wrapper type, so each reads null
 * until set. Date and Timestamp values are mutable, and the setters keep the caller's reference,
 * so later changes to a passed object show through the getters.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

public class SyncCustomerPassProduct extends Entity {
    private Long uid;

    private Integer chargeUserId;

    private Long customerUid;

    /**
     * The pass product is referenced both by this Integer id and by the Long passProductUid; the
     * two are set independently and nothing keeps them in step.
     */
    private Integer passProductId;

    /**
     * availableTimes and buyAvailableTimes are independent fields; changing one through its setter
     * leaves the other as it was.
     */
    private Integer availableTimes;

    /**
     * buyDate is a java.util.Date, while validStartTime, expireDate and delDate are
     * java.sql.Timestamp, which extends Date and can also carry nanoseconds.
     */
    private Date buyDate;

    private String payMethod;

    private Long passProductUid;

    private Integer passProductCreateUserId;

    private Long cashierUid;

    private Timestamp validStartTime;

    /**
     * No setter compares expireDate with validStartTime, so any ordering between them is up to
     * callers.
     */
    private Timestamp expireDate;

    /**
     * An Integer, so it can be null as well as any number; this class gives no meaning to its
     * values.
     */
    private Integer enable;

    private Long guiderUid;

    private Integer id;

    private Timestamp delDate;

    private Long delCashierUid;

    /**
     * buyPrice and passProductOrignPrice are kept apart, so a purchase at 80.00 against a product
     * price of 100.00 keeps both figures for later comparison.
     */
    private BigDecimal buyPrice;

    private Integer buyAvailableTimes;

    private BigDecimal passProductOrignPrice;

    private Integer passProductOrignAvaliableTimes;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Integer getChargeUserId() {
        return chargeUserId;
    }

    public void setChargeUserId(Integer chargeUserId) {
        this.chargeUserId = chargeUserId;
    }

    public Long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(Long customerUid) {
        this.customerUid = customerUid;
    }

    public Integer getPassProductId() {
        return passProductId;
    }

    public void setPassProductId(Integer passProductId) {
        this.passProductId = passProductId;
    }

    public Integer getAvailableTimes() {
        return availableTimes;
    }

    public void setAvailableTimes(Integer availableTimes) {
        this.availableTimes = availableTimes;
    }

    public Date getBuyDate() {
        return buyDate;
    }

    public void setBuyDate(Date buyDate) {
        this.buyDate = buyDate;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public Long getPassProductUid() {
        return passProductUid;
    }

    public void setPassProductUid(Long passProductUid) {
        this.passProductUid = passProductUid;
    }

    public Integer getPassProductCreateUserId() {
        return passProductCreateUserId;
    }

    public void setPassProductCreateUserId(Integer passProductCreateUserId) {
        this.passProductCreateUserId = passProductCreateUserId;
    }

    public Long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(Long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public Timestamp getValidStartTime() {
        return validStartTime;
    }

    public void setValidStartTime(Timestamp validStartTime) {
        this.validStartTime = validStartTime;
    }

    public Timestamp getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Timestamp expireDate) {
        this.expireDate = expireDate;
    }

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public Long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(Long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Timestamp getDelDate() {
        return delDate;
    }

    public void setDelDate(Timestamp delDate) {
        this.delDate = delDate;
    }

    public Long getDelCashierUid() {
        return delCashierUid;
    }

    public void setDelCashierUid(Long delCashierUid) {
        this.delCashierUid = delCashierUid;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public Integer getBuyAvailableTimes() {
        return buyAvailableTimes;
    }

    public void setBuyAvailableTimes(Integer buyAvailableTimes) {
        this.buyAvailableTimes = buyAvailableTimes;
    }

    public BigDecimal getPassProductOrignPrice() {
        return passProductOrignPrice;
    }

    public void setPassProductOrignPrice(BigDecimal passProductOrignPrice) {
        this.passProductOrignPrice = passProductOrignPrice;
    }

    public Integer getPassProductOrignAvaliableTimes() {
        return passProductOrignAvaliableTimes;
    }

    public void setPassProductOrignAvaliableTimes(Integer passProductOrignAvaliableTimes) {
        this.passProductOrignAvaliableTimes = passProductOrignAvaliableTimes;
    }
}

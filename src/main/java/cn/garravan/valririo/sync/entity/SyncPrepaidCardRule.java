/*
 * Holds one prepaid-card rule row: its amounts, selling price, validity window and enable state.
 * Every accessor stores or returns its field as is, so relations between the amounts or between
 * the two dates are not enforced by this class.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 prepaidcardrule。
 */
public class SyncPrepaidCardRule extends Entity {

    private long id;
    private int userId;
    private long uid;
    private String name;
    /**
     * cardAmount, depositAmount and sellPrice are three separate BigDecimal fields, each null
     * until set; none is derived from another, so setting cardAmount to 100 leaves sellPrice
     * unchanged.
     */
    private BigDecimal cardAmount;
    private BigDecimal depositAmount;
    private BigDecimal sellPrice;
    /**
     * beginDateTime, endDateTime and datetime are all Strings; nothing parses them, so an end
     * before the begin, or an empty string, is stored as given.
     */
    private String beginDateTime;
    private String endDateTime;
    /**
     * An int left at 0 until set; the class does not tie it to the date window.
     */
    private int enable;
    private String datetime;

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

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getCardAmount() {
        return cardAmount;
    }

    public void setCardAmount(BigDecimal cardAmount) {
        this.cardAmount = cardAmount;
    }

    public BigDecimal getDepositAmount() {
        return depositAmount;
    }

    public void setDepositAmount(BigDecimal depositAmount) {
        this.depositAmount = depositAmount;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public void setBeginDateTime(String beginDateTime) {
        this.beginDateTime = beginDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}

/*
 * Holds a product reminder record on an Entity subclass: a cycleDays length, sms and wx notice
 * flags with their content strings, a datetime and an enable flag. Every field is reached through
 * a direct getter and setter that does no checking.
 */
package cn.garravan.valririo.sync.entity;

import java.util.Date;

/**
 * 同步实体，对应本地表 productreminder。
 */
public class SyncProductReminder extends Entity {

    private long id;
    private int userId;
    private long uid;
    private long productUid;
    /**
     * cycleDays is a plain int with no range check, so zero or negative values are stored
     * unchanged.
     */
    private int cycleDays;
    /**
     * smsNotice, wxNotice and enable are int flags rather than booleans, and their setters accept
     * any int.
     */
    private int smsNotice;
    private String smsContent;
    private int wxNotice;
    private String wxContent;
    /**
     * getDatetime returns the same Date object the field holds, and setDatetime keeps the caller's
     * object, so a later setTime on that Date changes this entity too.
     */
    private Date datetime;
    private int enable;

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

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public int getCycleDays() {
        return cycleDays;
    }

    public void setCycleDays(int cycleDays) {
        this.cycleDays = cycleDays;
    }

    public int getSmsNotice() {
        return smsNotice;
    }

    public void setSmsNotice(int smsNotice) {
        this.smsNotice = smsNotice;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }

    public int getWxNotice() {
        return wxNotice;
    }

    public void setWxNotice(int wxNotice) {
        this.wxNotice = wxNotice;
    }

    public String getWxContent() {
        return wxContent;
    }

    public void setWxContent(String wxContent) {
        this.wxContent = wxContent;
    }

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}

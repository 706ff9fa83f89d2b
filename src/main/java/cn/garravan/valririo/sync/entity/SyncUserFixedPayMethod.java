/*
 * Holds one pay method set up for a user: code, name, display and recharge settings, a surcharge,
 * a sort number, an enable value and a time.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * 同步实体，对应本地表 userFixedPayMethod。
 */
public class SyncUserFixedPayMethod extends Entity {

    private long id;
    private int userId;
    private long uid;
    /**
     * Separate from both id and uid; nothing here keeps codes unique.
     */
    private int code;
    private String name;
    /**
     * showInClient, useForRecharge and enable are ints, not booleans, and read 0 until set.
     */
    private int showInClient;
    private int useForRecharge;
    /**
     * Null until set, so arithmetic on it needs a null check first. Compare with compareTo,
     * because new BigDecimal("1.0").equals(new BigDecimal("1.00")) is false.
     */
    private BigDecimal surcharge;
    private int orderNum;
    private int enable;
    /**
     * A single String time, with no parsing or format check.
     */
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

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getShowInClient() {
        return showInClient;
    }

    public void setShowInClient(int showInClient) {
        this.showInClient = showInClient;
    }

    public int getUseForRecharge() {
        return useForRecharge;
    }

    public void setUseForRecharge(int useForRecharge) {
        this.useForRecharge = useForRecharge;
    }

    public BigDecimal getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(BigDecimal surcharge) {
        this.surcharge = surcharge;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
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

/*
 * Declares eight private fields with no getters or setters, so its own methods give no way to read
 * or set them.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 cashierauth（收银员的权限，CashierAuthDao 读它）。同步按实体名找表，字段即表的列。
 */
public class SyncCashierAuth extends Entity {

    private long id;
    private long uid;
    private int userId;
    private long cashierUid;
    private long authUid;
    private int enable;
    private String createdDatetime;
    private String updatedDatetime;
}

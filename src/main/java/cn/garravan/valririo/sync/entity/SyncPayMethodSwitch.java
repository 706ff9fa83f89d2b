/*
 * Holds one payment-switch row with a method name, its int code and an enable value; unlike most
 * sibling entities it has no userId or uid.
 */
package cn.garravan.valririo.sync.entity;

/**
 * 同步实体，对应本地表 paymentswitch。
 */
public class SyncPayMethodSwitch extends Entity {

    private long id;
    private String payMethod;
    /**
     * payMethod and payMethodCode are not kept in step; setting one leaves the other as it was.
     */
    private int payMethodCode;
    private int enable;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(int payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}

/*
 * Three int fields, code, enable and order, with plain accessors; any field left unset reads as 0.
 */
package cn.valririo.www.vo;

public class SdkPaymentConfig {
    private int code;
    private int enable;
    private int order;

    public SdkPaymentConfig() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}

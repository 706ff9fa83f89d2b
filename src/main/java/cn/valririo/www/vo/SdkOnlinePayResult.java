/*
 * Carries the outcome of an online payment: the received and buyer-paid amounts, the local and
 * external order numbers, a status from the PAY_STATUS_* constants, a message and the payment
 * method. It is a plain serializable holder with no logic; callers fill it through setters and
 * read it back through getters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 在线支付结果
 */
public class SdkOnlinePayResult implements Serializable {
    /**
     * Keeps serialized forms compatible between builds; changing it makes stored instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 3684585293219374937L;

    /**
     * Status codes run from 1 to 7. payStatus starts at 0, which matches none of them until
     * setPayStatus is called.
     */
    public static final int PAY_STATUS_NEW = 1;

    public static final int PAY_STATUS_WAIT = 2;

    public static final int PAY_STATUS_FINISH = 3;

    public static final int PAY_STATUS_CLOSE = 4;

    public static final int PAY_STATUS_CANCEL = 5;

    public static final int PAY_STATUS_BACK_PAY = 6;

    public static final int PAY_STATUS_FAIL = 7;

    /**
     * 实收金额
     */
    private BigDecimal receiptAmount;

    /**
     * 在线支付单号
     */
    private String localOrderNo;

    /**
     * 在线支付方式上面的流水号
     */
    private String externalOrderNo;

    /**
     * 支付单状态
     */
    private int payStatus;

    /**
     * 买家实付金额
     */
    private BigDecimal buyerPayAmount;

    /**
     * 支付提示信息
     */
    private String payMessage;

    /**
     * 支付方式
     */
    private String paymethod;

    /**
     * paymethod can be read, but this class offers no setter for it.
     */
    public String getPaymethod() {
        return paymethod;
    }

    public BigDecimal getBuyerPayAmount() {
        return buyerPayAmount;
    }

    public void setBuyerPayAmount(BigDecimal buyerPayAmount) {
        this.buyerPayAmount = buyerPayAmount;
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

    public String getPayMessage() {
        return payMessage;
    }

    public void setPayMessage(String payMessage) {
        this.payMessage = payMessage;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public BigDecimal getReceiptAmount() {
        return receiptAmount;
    }

    public void setReceiptAmount(BigDecimal receiptAmount) {
        this.receiptAmount = receiptAmount;
    }

}

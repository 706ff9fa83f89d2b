/*
 * Holds one transaction record together with its send status. It extends XmsmkCommResponse and
 * overrides the respCode accessors so they use a field of its own. Four int constants named
 * SEND_NORMAL_ sit beside the int sentState field. txnAmt is an int, and the pay time and settle
 * date are kept as strings.
 */
package cn.valririo.www.vo.xmsmk;

import java.io.Serializable;

public class XmsmkTicket extends XmsmkCommResponse implements Serializable {

    /**
     * Marking these transient has no effect, because Java serialization already skips static
     * fields.
     */
    public static final transient int SEND_NORMAL_ERROR = 1;
    public static final transient int SEND_NORMAL_OK = 0;
    public static final transient int SEND_NORMAL_RETRY = 3;
    public static final transient int SEND_NORMAL_CODE_OK = -100;

    private long txnId;
    private String bizType;
    private String userUid;
    /**
     * An int rather than a BigDecimal, so only whole numbers can be stored.
     */
    private int txnAmt;
    private String payTime;
    private String payType;
    private String payResult;
    private String txnChannel;
    private String phoneMd5;
    /**
     * An unset int starts at 0, which is the same value as SEND_NORMAL_OK.
     */
    private int sentState;
    private String respCode;
    private String settleDate;


    public long getTxnId() {
        return txnId;
    }

    public void setTxnId(long txnId) {
        this.txnId = txnId;
    }

    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public int getTxnAmt() {
        return txnAmt;
    }

    public void setTxnAmt(int txnAmt) {
        this.txnAmt = txnAmt;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getTxnChannel() {
        return txnChannel;
    }

    public void setTxnChannel(String txnChannel) {
        this.txnChannel = txnChannel;
    }

    public int getSentState() {
        return sentState;
    }

    public void setSentState(int sentState) {
        this.sentState = sentState;
    }

    public String getPhoneMd5() {
        return phoneMd5;
    }

    public void setPhoneMd5(String phoneMd5) {
        this.phoneMd5 = phoneMd5;
    }

    /**
     * Returns this class's own respCode field, not any value held by XmsmkCommResponse.
     */
    @Override
    public String getRespCode() {
        return respCode;
    }

    /**
     * Writes only this class's field, so it stays paired with the overriding getter above.
     */
    @Override
    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getPayResult() {
        return payResult;
    }

    public void setPayResult(String payResult) {
        this.payResult = payResult;
    }

    public String getSettleDate() {
        return settleDate;
    }

    public void setSettleDate(String settleDate) {
        this.settleDate = settleDate;
    }
}

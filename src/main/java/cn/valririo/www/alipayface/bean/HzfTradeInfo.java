/*
 * Trade details nested in HzfAlipayFacePay and HzfOrderQuery responses: payment status,
 * transaction id, payment error and trade id, all kept as strings. Each field is null until set,
 * and the bean does not interpret payStatus.
 */
package cn.valririo.www.alipayface.bean;

public class HzfTradeInfo {
    private String payStatus;
    private String transactionId;
    private String payError;
    private String tradeId;

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getPayError() {
        return payError;
    }

    public void setPayError(String payError) {
        this.payError = payError;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }
}

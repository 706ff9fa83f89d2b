/*
 * Response bean for a Kx face-payment request: a message, an order id and an int status that reads
 * 0 until set. It carries no logic of its own.
 */
package cn.valririo.www.alipayface.bean;

public class KxAlipayFacePay {
    private String message;
    private String orderid;
    private int status;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

/*
 * Describes one payment on an order: the method name and code, the amount, the balance afterwards,
 * user and order ids, the order number, a datetime string and a state code. Productorder keeps a
 * list of these in orderPayinfos.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

public class OrderPayInfo {
    private String payMethodName;
    /**
     * Amounts are BigDecimal, so compare them with compareTo: equals also checks scale and treats
     * 1.0 and 1.00 as different.
     */
    private BigDecimal payAmount;
    private int payMethodCode;
    private int id;
    private int userId;
    /**
     * productOrderId and orderNo both refer to the order, and nothing here keeps the two
     * consistent.
     */
    private int productOrderId;
    private String orderNo;
    private String datetime;
    /**
     * This is null until set, whereas a zero here is a real balance of zero.
     */
    private BigDecimal afterPayBalance;
    /**
     * This is a primitive int, so an unset state reads as 0, the same as a state explicitly set to
     * 0.
     */
    private int state;

    public OrderPayInfo() {
    }

    public String getPayMethodName() {
        return payMethodName;
    }

    public void setPayMethodName(String payMethodName) {
        this.payMethodName = payMethodName;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(int payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(int productOrderId) {
        this.productOrderId = productOrderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public BigDecimal getAfterPayBalance() {
        return afterPayBalance;
    }

    public void setAfterPayBalance(BigDecimal afterPayBalance) {
        this.afterPayBalance = afterPayBalance;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

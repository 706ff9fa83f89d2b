/*
 * Holds an external payment's method and the external platform's order number.
 */
package cn.valririo.www.customer;

public class ExternalPayment {

    public String paymethod;             // 外部支付方式
    public String externalOrderNo;       // 外部平台订单号
}

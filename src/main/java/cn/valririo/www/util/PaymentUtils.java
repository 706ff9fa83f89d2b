/*
 * Resolves a ticket payment's display name. The payment's code is looked up in
 * GlobalState.payMethods, where the first entry with an equal code wins. Without a match, it
 * returns the payment's own name, or its payMethod if that name is null.
 */
package cn.valririo.www.util;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;

/**
 * 支付方式
 */
public class PaymentUtils {

    /**
     * 付款所用支付方式的名称：按编码在已加载的支付方式里找，找不到时用付款记录自带的名称
     */
    public static String getPayMethodName(SdkTicketPayment payment) {
        // A null payment throws NullPointerException here.
        Integer code = payment.getPayMethodCode();
        if (code != null && GlobalState.payMethods != null) {
            for (SdkCustomerPayMethod method : GlobalState.payMethods) {
                if (code.equals(method.getCode())) {
                    return method.getName();
                }
            }
        }
        return payment.getName() != null ? payment.getName() : payment.getPayMethod();
    }
}

/*
 * Subclasses handle a direct payment request or a scan payment request, each paired with a
 * callback, and report which customer payment method they serve.
 */
package cn.valririo.www.hardware.payment_equipment;

import cn.valririo.www.vo.SdkCustomerPayMethod;

public abstract class PaymentProcessor {

    public abstract void processPayment(PaymentRequest payRequest, PaymentCallback payCallback);

    public abstract void processPayment(ScanPaymentRequest scanPaymentRequest, PaymentCallback payCallback);

    public abstract SdkCustomerPayMethod getCustomerPayMethod();

}

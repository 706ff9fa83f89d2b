/*
 * Payment request type that adds nothing to the shared base fields.
 */
package cn.valririo.www.hardware.payment_equipment;

public class ExternalPaymentRequest extends PaymentRequestBase {
}

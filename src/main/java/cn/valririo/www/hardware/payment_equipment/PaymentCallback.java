/*
 * Interface with no methods, passed to payment processors alongside each request.
 */
package cn.valririo.www.hardware.payment_equipment;

public interface PaymentCallback {
}

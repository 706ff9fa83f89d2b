/*
 * Base payment request plus an integer scan mode chosen by the caller.
 */
package cn.valririo.www.hardware.payment_equipment;

public class ScanPaymentRequest extends PaymentRequestBase {
    private int scanMode;

    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }
}

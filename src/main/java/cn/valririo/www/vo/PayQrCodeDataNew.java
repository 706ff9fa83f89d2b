/*
 * Holds a single QR code string with a local order number, whereas PayQrCodeData holds a list of
 * QR code items.
 */
package cn.valririo.www.vo;

public class PayQrCodeDataNew {
    private String qrCode;
    private String localOrderNo;

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }
}

/*
 * A holder that pairs a token string with a QR code string, both null until set.
 */
package cn.valririo.www.vo;

public class SdkWxCustomerQrCode {
    private String token;
    private String qrCode;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
}

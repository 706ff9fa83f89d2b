/*
 * Serializable pair of strings, a pay method and QR code content, each with a plain getter and
 * setter and null until set.
 */
package cn.valririo.www.otto.data;

import java.io.Serializable;

public class CDQrCodeData implements Serializable {

    private static final long serialVersionUID = 4535980606080202518L;

    private String paymethod;

    private String qrCodeData;

    public String getPaymethod() {
        return paymethod;
    }

    public void setPaymethod(String paymethod) {
        this.paymethod = paymethod;
    }

    public String getQrCodeData() {
        return qrCodeData;
    }

    public void setQrCodeData(String qrCodeData) {
        this.qrCodeData = qrCodeData;
    }
}

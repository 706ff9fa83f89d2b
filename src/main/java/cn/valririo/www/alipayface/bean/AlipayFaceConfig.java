/*
 * Mutable bean holding the merchant and partner identifiers for a face-payment channel; both
 * fields stay null until their setters are called.
 */
package cn.valririo.www.alipayface.bean;

public class AlipayFaceConfig {
    private String merchantId;
    private String partnerId;

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }
}

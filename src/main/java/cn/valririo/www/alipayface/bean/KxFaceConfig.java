/*
 * Configuration bean for the Kx face-payment channel, holding a message together with merchant,
 * partner, app, store and Alipay store identifiers. All six fields are strings that stay null
 * until set.
 */
package cn.valririo.www.alipayface.bean;

public class KxFaceConfig {
    private String message;
    private String merchantId;
    private String partnerId;
    private String appId;
    private String storeCode;
    /**
     * Separate from storeCode, with its own getter and setter; the bean never copies or derives
     * one store code from the other.
     */
    private String alipayStoreCode;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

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

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }

    public String getAlipayStoreCode() {
        return alipayStoreCode;
    }

    public void setAlipayStoreCode(String alipayStoreCode) {
        this.alipayStoreCode = alipayStoreCode;
    }
}

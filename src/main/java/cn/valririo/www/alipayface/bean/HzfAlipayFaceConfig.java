/*
 * Mutable settings bean for the Hzf face-payment channel: merchant, developer, shop and partner
 * identifiers plus a key string. Every field starts null and has a plain getter and setter with no
 * validation.
 */
package cn.valririo.www.alipayface.bean;

public class HzfAlipayFaceConfig {
    private String merchantId;
    private String developerId;
    private String shopId;
    /**
     * Kept exactly as set; this bean neither reads nor transforms it.
     */
    private String key;
    private String partnerId;

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getDeveloperId() {
        return developerId;
    }

    public void setDeveloperId(String developerId) {
        this.developerId = developerId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }
}

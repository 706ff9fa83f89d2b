/*
 * Configuration bean for the Msf face-payment channel: device id, store id, merchant id, device
 * type and a key, all strings with plain getters and setters.
 */
package cn.valririo.www.alipayface.bean;

public class MsfAlipayFaceConfig {
    private String device_id;
    private String store_id;
    private String merchantId;
    private String device_type;
    private String key;

    /**
     * Explicit no-argument constructor; all five fields start null and are filled only through the
     * setters.
     */
    public MsfAlipayFaceConfig() {
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}

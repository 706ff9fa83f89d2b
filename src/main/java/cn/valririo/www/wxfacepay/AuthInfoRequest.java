/*
 * Holds the parameters of a face-pay auth-info request. WxFacePayConstence.setAuthInfoParams fills
 * in the merchant, store, device, time, version and nonce fields, and then sets sign last from all
 * the other non-empty fields. Any field left null or empty is left out of that signature.
 */
package cn.valririo.www.wxfacepay;

/**
 * 微信刷脸 get_wxpayface_authinfo 请求参数。
 */
public class AuthInfoRequest {
    private String appid;
    private String mch_id;
    private String sub_appid;
    private String sub_mch_id;
    /**
     * A fresh value is set on each setAuthInfoParams call: a UUID with its dashes removed, which
     * is 32 hex characters.
     */
    private String nonce_str;
    private String sign_type;
    /**
     * sign is the one field that sign() skips, so a stale value from an earlier call does not
     * change a new signature.
     */
    private String sign;
    /**
     * Epoch seconds as text. For example, 12345678 ms becomes "12345", because of integer division
     * by 1000.
     */
    private String now;
    private String version;
    /**
     * Set only when a logged-in user exists. Otherwise store_id and store_name stay as they were,
     * and if they are null they drop out of the signature.
     */
    private String store_id;
    private String store_name;
    /**
     * Filled from Build.SERIAL on the device.
     */
    private String device_id;
    /**
     * setAuthInfoParams never touches this field. The caller must set it before that call, because
     * once sign has been computed, any later change to it no longer matches the signature.
     */
    private String rawdata;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getMch_id() {
        return mch_id;
    }

    public void setMch_id(String mch_id) {
        this.mch_id = mch_id;
    }

    public String getSub_appid() {
        return sub_appid;
    }

    public void setSub_appid(String sub_appid) {
        this.sub_appid = sub_appid;
    }

    public String getSub_mch_id() {
        return sub_mch_id;
    }

    public void setSub_mch_id(String sub_mch_id) {
        this.sub_mch_id = sub_mch_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public String getSign_type() {
        return sign_type;
    }

    public void setSign_type(String sign_type) {
        this.sign_type = sign_type;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getNow() {
        return now;
    }

    public void setNow(String now) {
        this.now = now;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getRawdata() {
        return rawdata;
    }

    public void setRawdata(String rawdata) {
        this.rawdata = rawdata;
    }
}

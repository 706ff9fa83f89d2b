/*
 * Holds the credentials the face-pay helpers copy into every request. appid and mch_id are always
 * copied, and the sub_* fields are copied too. key is never placed in a request; it only feeds the
 * signature.
 */
package cn.valririo.www.vo;

/**
 * 微信刷脸支付配置（同步配置 typeNumber 1004 的 customJson）。
 */
public class WxFacePayConfig {
    private String appid;
    private String mch_id;
    private String sub_appid;
    private String sub_mch_id;
    /**
     * This secret is appended by WxFacePayConstence.sign as the trailing "key=" part before
     * hashing. If it is null, an empty key is used.
     */
    private String key;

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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}

/*
 * Request parameters for pay/facepayquery, all held as strings. WxRequestQueryXML wraps them in
 * FacePayQueryXML, serializes that with JsonUtil and converts the JSON to XML with JsonToXml, so
 * renaming a field or accessor can change the XML that is sent.
 */
package cn.valririo.www.wxfacepay.bean;

/**
 * 微信刷脸支付 pay/facepayquery 请求参数。
 */
public class FacePayQuery {
    private String appid;
    private String mch_id;
    private String sub_appid;
    private String sub_mch_id;
    /**
     * Nothing here generates nonce_str or computes sign; the caller sets both before the body is
     * built, because getBody only serializes what is already set.
     */
    private String nonce_str;
    private String sign_type;
    private String sign;
    /**
     * Picks the order being looked up; the reply carries its own out_trade_no next to trade_state.
     */
    private String out_trade_no;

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

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }
}

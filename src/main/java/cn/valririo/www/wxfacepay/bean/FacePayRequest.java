/*
 * Request parameters for pay/facepay. WxRequestXML wraps them in FacePayRequestXML and serializes
 * them to JSON with JsonUtil, then to XML, so field and accessor names shape the XML that is sent.
 * Only total_fee is numeric; every other parameter is a String the caller must fill, the signature
 * included.
 */
package cn.valririo.www.wxfacepay.bean;

/**
 * 微信刷脸支付 pay/facepay 请求参数。
 */
public class FacePayRequest {
    private String appid;
    private String mch_id;
    private String sub_appid;
    private String sub_mch_id;
    /**
     * Nothing here generates the nonce or computes sign, so both must be set before
     * WxRequestXML.getBody serializes the object.
     */
    private String nonce_str;
    private String sign_type;
    private String sign;
    private String device_info;
    private String body;
    private String out_trade_no;
    /**
     * Because it is an int, total_fee defaults to 0 when never set and cannot hold a fractional
     * part; the reply maps the same element back as a String.
     */
    private int total_fee;
    private String fee_type;
    /**
     * Stored as given, with no format check here.
     */
    private String spbill_create_ip;
    private String openid;
    /**
     * face_code and openid are not validated here and are sent exactly as the caller set them.
     */
    private String face_code;
    private String goods_tag;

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

    public String getDevice_info() {
        return device_info;
    }

    public void setDevice_info(String device_info) {
        this.device_info = device_info;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public int getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(int total_fee) {
        this.total_fee = total_fee;
    }

    public String getFee_type() {
        return fee_type;
    }

    public void setFee_type(String fee_type) {
        this.fee_type = fee_type;
    }

    public String getSpbill_create_ip() {
        return spbill_create_ip;
    }

    public void setSpbill_create_ip(String spbill_create_ip) {
        this.spbill_create_ip = spbill_create_ip;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getFace_code() {
        return face_code;
    }

    public void setFace_code(String face_code) {
        this.face_code = face_code;
    }

    public String getGoods_tag() {
        return goods_tag;
    }

    public void setGoods_tag(String goods_tag) {
        this.goods_tag = goods_tag;
    }
}

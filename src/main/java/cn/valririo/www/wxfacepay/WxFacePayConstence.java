/*
 * Fills face-pay requests with merchant parameters from a WxFacePayConfig and signs them. Each
 * set*Params method copies the config ids and fixed values into the request, adds a fresh nonce,
 * and calls sign last, so the signature covers every field set before it. sign turns the request
 * into a JSON tree, keeps the non-empty entries other than sign, sorts them by key, joins them as
 * key=value&, appends key= and the secret, and returns the uppercase MD5 of that string.
 */
package cn.valririo.www.wxfacepay;

import android.os.Build;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.util.CryptoUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.WxFacePayConfig;
import cn.valririo.www.wxfacepay.bean.FacePayQuery;
import cn.valririo.www.wxfacepay.bean.FacePayRequest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 微信刷脸支付的公共参数与 MD5 签名（参数按名字排序、去掉空值，拼上 &key= 商户密钥后取 MD5 大写）。
 */
public class WxFacePayConstence {
    /**
     * Written into the version field of auth-info requests.
     */
    public static final String VERSION = "1";
    public static final String SIGN_TYPE_MD5 = "MD5";

    /**
     * 刷脸插件调用的公共参数：公众号、商户号及子商户。
     */
    public static void setCommonParams(Map params, WxFacePayConfig config) {
        params.put("appid", config.getAppid());
        params.put("mch_id", config.getMch_id());
        // The sub ids are put into the map only when they are non-empty. The other methods copy
        // them unconditionally, but sign drops null or empty values, so the signed result matches
        // either way.
        if (config.getSub_appid() != null && !config.getSub_appid().isEmpty()) {
            params.put("sub_appid", config.getSub_appid());
        }
        if (config.getSub_mch_id() != null && !config.getSub_mch_id().isEmpty()) {
            params.put("sub_mch_id", config.getSub_mch_id());
        }
    }

    /**
     * Mutates the request passed in and returns that same instance, so the call can be chained.
     * The order matters: every field must be assigned before the final sign line.
     */
    public static AuthInfoRequest setAuthInfoParams(AuthInfoRequest request, WxFacePayConfig config) {
        request.setAppid(config.getAppid());
        request.setMch_id(config.getMch_id());
        request.setSub_appid(config.getSub_appid());
        request.setSub_mch_id(config.getSub_mch_id());
        // If no user is logged in, the store fields are skipped instead of causing a failure.
        if (GlobalState.loginUser != null) {
            request.setStore_id(GlobalState.loginUser.getId() + "");
            request.setStore_name(GlobalState.loginUser.getCompany());
        }
        request.setDevice_id(Build.SERIAL);
        request.setNow(String.valueOf(System.currentTimeMillis() / 1000));
        request.setVersion(VERSION);
        request.setSign_type(SIGN_TYPE_MD5);
        request.setNonce_str(nonceStr());
        // This must stay the last assignment, because any field set after it would not be covered
        // by the signature.
        request.setSign(sign(request, config.getKey()));
        return request;
    }

    /**
     * Works like setAuthInfoParams for a payment request, except it returns nothing. It sets
     * device_info from the serial number and fixes the currency.
     */
    public static void setFacePayRequestParams(FacePayRequest request, WxFacePayConfig config) {
        request.setAppid(config.getAppid());
        request.setMch_id(config.getMch_id());
        request.setSub_appid(config.getSub_appid());
        request.setSub_mch_id(config.getSub_mch_id());
        request.setDevice_info(Build.SERIAL);
        // Fills in the body only when the caller left it null, so a caller-supplied body, even an
        // empty one, is kept. An empty body is then left out of the signature.
        if (request.getBody() == null && GlobalState.loginUser != null) {
            request.setBody(GlobalState.loginUser.getCompany());
        }
        // "CNY" is the ISO 4217 code for the Chinese yuan.
        request.setFee_type("CNY");
        request.setSign_type(SIGN_TYPE_MD5);
        request.setNonce_str(nonceStr());
        request.setSign(sign(request, config.getKey()));
    }

    /**
     * Query requests get only the merchant ids, the sign type, a nonce and the signature. They get
     * no device or body fields.
     */
    public static void setFacePayQueryParams(FacePayQuery query, WxFacePayConfig config) {
        query.setAppid(config.getAppid());
        query.setMch_id(config.getMch_id());
        query.setSub_appid(config.getSub_appid());
        query.setSub_mch_id(config.getSub_mch_id());
        query.setSign_type(SIGN_TYPE_MD5);
        query.setNonce_str(nonceStr());
        query.setSign(sign(query, config.getKey()));
    }

    /**
     * A random UUID has 36 characters including 4 dashes. Removing the dashes leaves 32 hex
     * characters, so each call yields a new nonce.
     */
    private static String nonceStr() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 对请求对象的非空字段（sign 除外）签名。
     */
    static String sign(Object request, String key) {
        // The field names used as keys come from the JSON tree of the request. Every non-null
        // value must be a JSON primitive, because getAsString is called on it.
        JsonObject json = JsonUtil.getInstance().toJsonTree(request).getAsJsonObject();
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            // Null entries are skipped whether or not the serializer writes them. sign is excluded
            // so that the old signature never feeds into the new one.
            if (!"sign".equals(entry.getKey()) && value != null && !value.isJsonNull()) {
                String text = value.getAsString();
                // Empty strings are dropped along with nulls, so a field set to "" signs the same
                // as a field never set.
                if (!text.isEmpty()) {
                    sorted.put(entry.getKey(), text);
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        // TreeMap iterates in string order, so for example appid, mch_id, nonce_str, sign_type,
        // sub_appid and sub_mch_id come out in that sequence. That gives "appid=a&mch_id=m&...&"
        // before the key is appended.
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        // Written last and never sorted. With key K, the string ends in "&key=K", and with a null
        // key it ends in "&key=".
        builder.append("key=").append(key == null ? "" : key);
        // The MD5 hex digest is uppercased, so the same inputs always give the same uppercase
        // signature.
        return CryptoUtil.md5(builder.toString()).toUpperCase();
    }
}

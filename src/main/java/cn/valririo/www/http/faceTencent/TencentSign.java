/*
 * Builds the string a cloud API request is signed over and computes a Base64 HMAC of it.
 * TencentFaceApi first calls makeSignPlainText with parameters sorted by key, then passes the
 * result to sign with the secret key.
 */
package cn.valririo.www.http.faceTencent;

import android.util.Base64;

import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TencentSign {

    /**
     * method names a javax.crypto Mac algorithm such as "HmacSHA1". Any exception, including an
     * unknown algorithm or a null key, gives a null result.
     */
    public static String sign(String secretKey, String plainText, String method) {
        String hash = null;
        try {
            Mac mac = Mac.getInstance(method);
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getBytes("UTF-8"), mac.getAlgorithm());
            mac.init(secretKeySpec);
            byte[] hash_bytes = mac.doFinal(plainText.getBytes("UTF-8"));
            hash = Base64.encodeToString(hash_bytes, Base64.NO_WRAP);
        } catch (Exception e) {
        }
        return hash;
    }

    /**
     * Joins method, host, path and parameter string with no separators, e.g. "POST" +
     * "iai.tencentcloudapi.com" + "/" + "?Action=GetGroupList&Limit=1000".
     */
    public static String makeSignPlainText(TreeMap<String, Object> requestParams, String requestMethod, String requestHost, String requestPath) {
        String retStr = "";
        retStr += requestMethod;
        retStr += requestHost;
        retStr += requestPath;
        retStr += buildParamStr(requestParams, requestMethod);
        return retStr;
    }

    /**
     * Null values are skipped, values are not URL-encoded, and underscores in keys become dots.
     * The first pair is prefixed with '?' and later pairs with '&'.
     */
    protected static String buildParamStr(TreeMap<String, Object> requestParams, String requestMethod) {
        String retStr = "";
        for (String key : requestParams.keySet()) {
            if (requestParams.get(key) == null) {
                continue;
            }
            String value = requestParams.get(key).toString();

            if (retStr.length() == 0) {
                retStr += '?';
            } else {
                retStr += "&";
            }
            retStr += key.replace("_", ".") + "=" + value;
        }
        return retStr;
    }
}

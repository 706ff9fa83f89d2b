/*
 * Passes the caller's precomputed signature and request type straight to ApiRequest and adds no
 * behaviour of its own.
 */
package cn.valririo.www.http.request;

import java.util.Map;

/**
 * 用调用方的签名（data-signature）发送的请求，结果交给回调
 */
public class SignedRequest<T> extends ApiRequest<T> {
    public SignedRequest(String requestURL, Map<String, Object> map, Class clazz, Integer requestType, String sign, ApiCallback listener) {
        super(requestURL, map, clazz, requestType, sign, listener);
    }
}

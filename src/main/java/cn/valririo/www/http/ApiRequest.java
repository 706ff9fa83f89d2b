/*
 * Adapts the base request class for screens. Both constructors pass a BusCallback that turns a
 * success or error into an ApiRespondData posted on the otto bus with the caller's tag. The static
 * factories supply Volley DefaultRetryPolicy presets for callers to attach to requests.
 * DEFAULT_HEADERS re-exports the shared unmodifiable map from ApiHeaders.
 */
package cn.valririo.www.http;

import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;

import com.android.volley.DefaultRetryPolicy;

import java.util.Map;

/**
 * 界面使用的请求：以tag标记，应答（成功或失败）带上tag后发到otto总线（ApiRespondData），
 * 由界面的onHttpRespond按tag处理。签名、gzip解析和1028刷新令牌沿用http.request.ApiRequest。
 */
public class ApiRequest<T> extends cn.valririo.www.http.request.ApiRequest<T> {
    public static final Map<String, String> DEFAULT_HEADERS = ApiHeaders.DEFAULT_HEADERS;

    /**
     * 用accessToken签名（data-token-signature），需要已登录的账号。
     */
    @SuppressWarnings("unchecked")
    public ApiRequest(String url, Map params, Class clazz, String tag) {
        super(url, (Map<String, Object>) params, clazz, null, new BusCallback(tag));
    }

    /**
     * 账号登录前使用：sign不为空时作为data-signature发送，不用accessToken签名。
     */
    @SuppressWarnings("unchecked")
    public ApiRequest(String url, Map params, Class clazz, String tag, String sign) {
        super(url, (Map<String, Object>) params, clazz, null, sign, new BusCallback(tag));
    }

    /**
     * 把应答带上tag发到总线。失败时复制共用的错误应答，订阅者各自拿到自己的对象。
     */
    private static class BusCallback implements ApiCallback {
        private final String tag;

        BusCallback(String tag) {
            this.tag = tag;
        }

        @Override
        public void success(ApiRespondData response) {
            // The success object itself is tagged and posted, so it is changed in place rather
            // than copied.
            response.setTag(tag);
            BusProvider.getInstance().post(response);
        }

        @Override
        public void error(ApiRespondData response) {
            // Only status, messages, Volley error, request type and request JSON are copied; any
            // result or other fields of the original response are not carried into the posted
            // object.
            ApiRespondData errorData = new ApiRespondData();
            errorData.setStatus(response.getStatus());
            errorData.setMessages(response.getMessages());
            errorData.setVolleyError(response.getVolleyError());
            errorData.setRequestType(response.getRequestType());
            errorData.setRequestJsonStr(response.getRequestJsonStr());
            errorData.setTag(tag);
            BusProvider.getInstance().post(errorData);
        }
    }

    // 重试策略：超时时间、重试次数、退避倍数

    public static DefaultRetryPolicy createRetryPolicy() {
        // Backoff 0 keeps every attempt at 30 s, and with the first attempt plus 3 retries that
        // makes up to four attempts, about two minutes in total.
        return new DefaultRetryPolicy(30000, 3, 0.0f);
    }

    public static DefaultRetryPolicy createShortRetryPolicy() {
        // Volley adds timeout × backoff to the timeout on each retry, so the first attempt waits
        // 10 s and the single retry 20 s.
        return new DefaultRetryPolicy(10000, 1, 1.0f);
    }

    public static DefaultRetryPolicy createModerateRetryPolicy() {
        return new DefaultRetryPolicy(30000, 1, 1.0f);
    }

    public static DefaultRetryPolicy createMinuteRetryPolicy() {
        return new DefaultRetryPolicy(60000, 1, 1.0f);
    }

    public static DefaultRetryPolicy createLongRetryPolicy() {
        return new DefaultRetryPolicy(120000, 1, 1.0f);
    }

    public static DefaultRetryPolicy createPersistentRetryPolicy() {
        // With backoff 1.0 the timeout doubles on each retry: 30, 60, 120, 240, 480 and 960 s
        // across the first attempt and five retries.
        return new DefaultRetryPolicy(30000, 5, 1.0f);
    }

    public static DefaultRetryPolicy createRetryPolicy15s() {
        // Zero retries means a single attempt, so the backoff value has no effect here or in the
        // other NoRetry presets.
        return new DefaultRetryPolicy(15000, 0, 0.0f);
    }

    public static DefaultRetryPolicy createNoRetryPolicy5s() {
        return new DefaultRetryPolicy(5000, 0, 0.0f);
    }

    public static DefaultRetryPolicy createNoRetryPolicy10s() {
        return new DefaultRetryPolicy(10000, 0, 0.0f);
    }

    public static DefaultRetryPolicy createNoRetryPolicy30s() {
        return new DefaultRetryPolicy(30000, 0, 0.0f);
    }

    public static DefaultRetryPolicy createNoRetryPolicy30sAlt() {
        // Differs from createNoRetryPolicy30s only in the backoff, which zero retries never use,
        // so both behave the same, as does createNoRetryPolicy30sExtra.
        return new DefaultRetryPolicy(30000, 0, 1.0f);
    }

    public static DefaultRetryPolicy createNoRetryPolicy30sExtra() {
        return new DefaultRetryPolicy(30000, 0, 0.0f);
    }

    public static DefaultRetryPolicy createNoRetryPolicy90s() {
        return new DefaultRetryPolicy(90000, 0, 0.0f);
    }
}

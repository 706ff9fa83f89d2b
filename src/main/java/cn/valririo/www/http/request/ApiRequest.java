/*
 * Sends a JSON body as a Volley POST, decompresses the reply when it starts with the GZIP header,
 * and parses it with Gson into ApiRespondData of the result class given at construction. The first
 * constructor signs the body, a timestamp and the current access token into headers. When a reply
 * carries error code 1028, parseNetworkResponse either re-signs with a token that another request
 * already refreshed, or refreshes it through NetUtil.refreshAccessToken. In both cases it queues
 * the same request again and returns an empty result, which deliverResponse drops. Errors reach
 * the callback through one shared static ApiRespondData.
 */
package cn.valririo.www.http.request;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.http.ApiHeaders;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.NetUtil;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.util.CryptoUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.StringUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Post请求经过Volley-JsonRequest包装
 */
public class ApiRequest<T> extends JsonRequest<ApiRespondData<T>> {
    private static final Gson GSON = JsonUtil.getInstance();
    private static final ApiRespondData ERROR_RESPOND = new ApiRespondData();
    /**
     * Each request gets its own copy of the default headers, so signing one request leaves the
     * others unchanged.
     */
    private Map<String, String> header = new HashMap<>(ApiHeaders.DEFAULT_HEADERS);
    //保存请求参数的json字符串
    private String requestContent;
    //签名时使用的accessToken
    private String signedAccessToken;
    /**
     * This is the result class handed to Gson; when it is null, the result is parsed as a generic
     * Object and the raw body text is kept as well.
     */
    private Class clazz;

    static {
        // ERROR_RESPOND gets its status and message once here; each error callback then overwrites
        // its error, request type and request JSON before passing it on.
        ERROR_RESPOND.setStatus("error");
        ERROR_RESPOND.setMessages(new String[]{"\u63a5\u53e3\u51fa\u73b0\u9519\u8bef"});
        HttpConfig.loadConfig();
    }

    private static int timeoutMs;

    static {
        // The timeout per attempt depends on AppSettings.scaleDecimalPlaces: 1 gives 150 s, 2
        // gives 90 s, 3 gives 60 s and any other value 30 s. It is read once when the class loads,
        // so later changes to the setting have no effect.
        if (AppSettings.scaleDecimalPlaces == 1) {
            timeoutMs = 150000;
        } else if (AppSettings.scaleDecimalPlaces == 2) {
            timeoutMs = 90000;
        } else if (AppSettings.scaleDecimalPlaces == 3) {
            timeoutMs = 60000;
        } else {
            timeoutMs = 30000;
        }
    }


    /**
     * Token-signed request. Needs GlobalState.valririoAccount and its token to be non-null at
     * construction.
     */
    @SuppressWarnings("unused")
    public ApiRequest(final String requestURL, final Map<String, Object> map, Class clazz, final Integer requestType, final ApiCallback listener) {
        // The body and requestContent both come from GSON.toJson(map) on the same map, so the
        // signed text matches the body sent.
        super(Method.POST, requestURL, GSON.toJson(map),
                new Response.Listener<ApiRespondData<T>>() {
                    @Override
                    public void onResponse(ApiRespondData<T> respond) {
                        respond.setRequestType(requestType);
                        listener.success(respond);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ERROR_RESPOND.setVolleyError(error);
                ERROR_RESPOND.setRequestType(requestType);
                ERROR_RESPOND.setRequestJsonStr(GSON.toJson(map));

                listener.error(ERROR_RESPOND);
                LogUtil2.printLong("ApiRequest error = " + error);
            }
        });
        String timestamp = String.valueOf(System.currentTimeMillis());
        header.put("time-stamp", timestamp);
        requestContent = GSON.toJson(map);
        LogUtil2.logError("chl", "url === " + requestURL);
        LogUtil2.logError("chl", "accessToken == ***");
        // The token used for signing is kept so that a later 1028 reply can tell whether another
        // request has refreshed the token since.
        signedAccessToken = GlobalState.valririoAccount.getValririoTocken().getAccessToken();
        // The signature covers body, timestamp and access token joined in that order; the same
        // joining is rebuilt each time the request is re-signed.
        header.put("data-token-signature", CryptoUtil.sign(requestContent + timestamp + signedAccessToken));

        LogUtil2.printLong("xxxx url = " + requestURL);

        LogUtil2.printLong("xxxx map = " + GSON.toJson(map));
        this.clazz = clazz;

        // At most four attempts run: the first plus three retries, each with the same timeout
        // because the backoff multiplier is 0. With 30 s per attempt, that is up to about 120 s
        // before the error listener runs.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(timeoutMs, 3, 0.0f);
        setRetryPolicy(retryPolicy);
        LogUtil2.printLong("DEFAULT_RETRY_POLICY timeout = " + retryPolicy.getCurrentTimeout() + ", retryCnt = " + retryPolicy.getCurrentRetryCount());

        setShouldRetryServerErrors(true);
        setShouldCache(false);
    }

    @SuppressWarnings("unused")
    public ApiRequest(final String requestURL, final Map<String, Object> map, Class clazz, final Integer requestType, String sign, final ApiCallback listener) {
        super(Method.POST, requestURL, GSON.toJson(map),
                new Response.Listener<ApiRespondData<T>>() {
                    @Override
                    public void onResponse(ApiRespondData<T> respond) {
                        respond.setRequestType(requestType);
                        listener.success(respond);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ERROR_RESPOND.setVolleyError(error);
                ERROR_RESPOND.setRequestType(requestType);
                ERROR_RESPOND.setRequestJsonStr(GSON.toJson(map));
                listener.error(ERROR_RESPOND);
                LogUtil2.printLong("ApiRequest error = " + error);
            }
        });

        // This constructor adds no token signature and leaves requestContent and signedAccessToken
        // null; the data-signature header is set only when StringUtils accepts the given string.
        if (StringUtils.isValidString(sign)) {
            header.put("data-signature", sign);
        }
        LogUtil2.printLong("xxxx url = " + requestURL);

        LogUtil2.printLong("xxxx map = " + GSON.toJson(map));
        this.clazz = clazz;

        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(timeoutMs, 3, 0.0f);
        setRetryPolicy(retryPolicy);
        LogUtil2.printLong("DEFAULT_RETRY_POLICY timeout = " + retryPolicy.getCurrentTimeout() + ", retryCnt = " + retryPolicy.getCurrentRetryCount());

        setShouldRetryServerErrors(true);
        setShouldCache(false);
    }

    @SuppressWarnings("unchecked")
    public ApiRespondData<T> fromJson(String jsonStr, Class respondResultClass) {
        // Builds ApiRespondData<respondResultClass> at runtime so Gson fills the result with that
        // class; for example, ValririoTocken.class yields ApiRespondData<ValririoTocken>.
        ParameterizedType finalType = type(ApiRespondData.class, respondResultClass);
        return GSON.fromJson(jsonStr, finalType);
    }

    private ParameterizedType type(final Class raw, final Type... args) {
        // A minimal ParameterizedType with no owner type, which is enough for Gson to resolve the
        // single type argument.
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }

            public Type[] getActualTypeArguments() {
                return args;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }

    /**
     * 转16为，注意网络字节序
     */
    private int getShort(byte[] data) {
        // Only the second byte is masked; for 0x1f, 0x8b this gives 0x1f00 | 0x8b = 0x1f8b, which
        // matches the GZIP check.
        return (data[0] << 8) | data[1] & 0xff;
    }

    /**
     * 把byte数组转换成String
     */
    private String getRealString(byte[] result) {
        // The first two bytes are read, so the body must hold at least two.
        byte[] GZHeader = new byte[2];
        GZHeader[0] = result[0];
        GZHeader[1] = result[1];

        boolean isGZIP;
        if (getShort(GZHeader) == 0x1f8b) {// GZIP的文件头是0x1f8b
            isGZIP = true;
        } else {
            isGZIP = false;
        }

        InputStream is;
        StringBuilder builder = new StringBuilder();
        try {
            is = new ByteArrayInputStream(result);
            if (isGZIP) {
                is = new GZIPInputStream(is);
            }

            // Lines are joined without separators, so line breaks in the body are dropped; on a
            // read error the exception is printed and whatever was read so far is returned.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is), 1000);
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return builder.toString();
    }


    /**
     * 破解服务器压缩，真实的数据
     */
    @SuppressWarnings("unused")
    @Override
    protected Response<ApiRespondData<T>> parseNetworkResponse(NetworkResponse response) {
        // Volley calls this on a worker thread, so the blocking token refresh below runs off the
        // main thread.
        String data = getRealString(response.data);
        LogUtil2.printLong(data);
        ApiRespondData<T> respondData;
        if (clazz != null) {
            respondData = fromJson(data, clazz);
        } else {
            respondData = fromJson(data, Object.class);
            respondData.setRaw(data);
        }

        Integer errorCode = respondData.getErrorCode();
        LogUtil2.logError("chl", "====errorCode === " + errorCode);
        // The class-level lock lets only one request at a time check or refresh the token; a
        // request that waited for the lock finds the token already changed by the previous one,
        // and only re-signs.
        if (errorCode != null && errorCode == 1028) synchronized (ApiRequest.class) {
            String currentAccessToken = GlobalState.valririoAccount.getValririoTocken().getAccessToken();
            // signedAccessToken is null for requests built by the second constructor, so they skip
            // this branch and go straight to a refresh.
            if (signedAccessToken != null && !signedAccessToken.equals(currentAccessToken)) {
                //accessToken已由其他请求刷新，使用最新的Token重新发起请求
                String timestamp = String.valueOf(System.currentTimeMillis());
                header.put("time-stamp", timestamp);
                signedAccessToken = currentAccessToken;
                header.put("data-token-signature", CryptoUtil.sign(requestContent + timestamp + currentAccessToken));
                // The same request object is queued again with fresh headers, and the null result
                // returned here is dropped by deliverResponse.
                PosApplication.getRequestQueue().add(this);
                return Response.success(null, null);
            }
            //本地accessToken已经过期，需要刷新accessToken
            ApiRespondData<ValririoTocken> refreshTokenResponse = NetUtil.refreshAccessToken();
            if (refreshTokenResponse != null) {
                if (refreshTokenResponse.isSuccess()) {
                    ValririoTocken refreshToken = refreshTokenResponse.getResult();


                    // The whole token is saved to SettingsStore, but only the access token and its
                    // expiry are copied into the in-memory token.
                    SettingsStore.saveToken(refreshToken);

                    LogUtil2.logError("chl", "刷新之后的accessToken == ***");
                    //刷新accessToken成功
                    //拿到最新的Token
                    GlobalState.valririoAccount.getValririoTocken().setAccessToken(refreshToken.getAccessToken());
                    GlobalState.valririoAccount.getValririoTocken().setAccessTokenExpiresAt(refreshToken.getAccessTokenExpiresAt());
                    //重新发起请求
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    header.put("time-stamp", timestamp);
                    signedAccessToken = GlobalState.valririoAccount.getValririoTocken().getAccessToken();
                    String signStr = CryptoUtil.sign(requestContent + timestamp + GlobalState.valririoAccount.getValririoTocken().getAccessToken());
                    header.put("data-token-signature", signStr);
                    PosApplication.getRequestQueue().add(this);

                    // An empty result: deliverResponse drops it, and the resent request answers.
                    return Response.success(null, null);
                    //不透传回去，再次发送失败后再返回
                } else {
                    // A failed refresh is returned as a success response tagged
                    // "refreshTokenExpired" and carrying the original error code 1028, so callers
                    // see it in ApiCallback.success, not in error.
                    ApiRespondData<T> errorData = new ApiRespondData<>();
                    //自定义的错误代码，用来标识刷新accessToken失败
                    errorData.setTag("refreshTokenExpired");
                    errorData.setStatus(refreshTokenResponse.getStatus());
                    errorData.setErrorCode(errorCode);
                    errorData.setMessage(refreshTokenResponse.getMessage());

                    // Only a refresh that failed with error code 1027 is also passed to
                    // PosApplication.onApiData.
                    if (refreshTokenResponse.getErrorCode() != null && refreshTokenResponse.getErrorCode() == 1027) {
                        PosApplication.getInstance().onApiData(errorData);
                    }

                    return Response.success(errorData, null);
                }
            }

        }

        return Response.success(respondData, HttpHeaderParser.parseCacheHeaders(response));
    }


    /**
     * The empty result of a request resent after a token refresh is not passed on.
     */
    @Override
    protected void deliverResponse(ApiRespondData<T> response) {
        if (response == null) {
            return;
        }
        super.deliverResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        return header;
    }

    /**
     * putAll replaces existing keys, so the supplied headers can override the defaults and the
     * signature headers.
     */
    public void addHeaders(HashMap<String, String> headers) {
        header.putAll(headers);
    }
}

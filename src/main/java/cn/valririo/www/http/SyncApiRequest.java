/*
 * Runs a signed POST whose outcome the caller waits for on a RequestFuture. The constructor signs
 * the JSON body with the given token, and parseNetworkResponse unzips and parses the reply. On
 * error code 1028 it re-signs and re-queues this same object, either with an access token another
 * request already refreshed or after refreshing the token itself. A re-queued attempt yields a
 * null result that deliverResponse drops, so the future completes only with the later reply.
 * Network errors also complete the future, as error responses.
 */
package cn.valririo.www.http;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.util.CryptoUtil;
import cn.valririo.www.util.JsonUtil;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;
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
 * 同步请求：应答交给RequestFuture，调用线程用future.get()等待。
 * 用传入的令牌签名（data-token-signature = sign(body + timestamp + token)），刷新令牌时传refreshToken。
 * 网络错误也作为应答交给future（status为error，volleyError不为空）。
 */
public class SyncApiRequest<T> extends JsonRequest<ApiRespondData<T>> {
    /**
     * The body is serialized twice, once for super and once for requestContent; both calls must
     * give the same text, or the signature will not match the bytes sent.
     */
    private static final Gson GSON = JsonUtil.getInstance();

    /**
     * Each request gets its own copy of the default headers, so the signing headers never reach
     * the shared map.
     */
    private final Map<String, String> header = new HashMap<>(ApiHeaders.DEFAULT_HEADERS);
    private final String requestContent;
    private final Class clazz;
    //签名时使用的令牌
    private String signedToken;

    @SuppressWarnings("unchecked")
    public SyncApiRequest(String url, Map params, Class clazz, final RequestFuture future, String token) {
        // Turns a VolleyError into an error response and completes the future with it, so get()
        // returns normally rather than throwing.
        super(Method.POST, url, GSON.toJson(params), future, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ApiRespondData errorData = new ApiRespondData();
                errorData.setStatus("error");
                errorData.setMessages(new String[]{"\u63a5\u53e3\u51fa\u73b0\u9519\u8bef"});
                errorData.setVolleyError(error);
                LogUtil2.printLong("SyncApiRequest error = " + error);
                future.onResponse(errorData);
            }
        });
        // The future holds its request so that cancelling the future can cancel this request.
        future.setRequest(this);
        this.requestContent = GSON.toJson(params);
        this.clazz = clazz;
        // Signing reads requestContent, so it must run after that field is set.
        sign(token);

        // 30 s timeout, zero retries, no backoff.
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0f));
        setShouldCache(false);
    }

    private void sign(String signToken) {
        signedToken = signToken;
        // A fresh timestamp is taken on every sign, so a re-sign renews both headers. For example,
        // body {"a":1}, timestamp 1234 and token abc sign the text {"a":1}1234abc.
        String timestamp = String.valueOf(System.currentTimeMillis());
        header.put("time-stamp", timestamp);
        header.put("data-token-signature", CryptoUtil.sign(requestContent + timestamp + signToken));
    }

    @SuppressWarnings("unchecked")
    private ApiRespondData<T> fromJson(String jsonStr, Class respondResultClass) {
        // Builds the type ApiRespondData<clazz> so that Gson fills result as the requested class
        // rather than as a map.
        ParameterizedType finalType = type(ApiRespondData.class, respondResultClass);
        return GSON.fromJson(jsonStr, finalType);
    }

    /**
     * A minimal ParameterizedType for Gson: the raw type plus its arguments, with no owner type.
     */
    private ParameterizedType type(final Class raw, final Type... args) {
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
     * 服务器可能返回gzip压缩的内容
     */
    private String getRealString(byte[] result) {
        StringBuilder builder = new StringBuilder();
        try {
            InputStream is = new ByteArrayInputStream(result);
            // Checks for the gzip magic bytes 0x1f 0x8b: 0x1f shifted left by 8 gives 0x1f00, and
            // OR with 0x8b gives 0x1f8b. This needs at least two bytes.
            if (result.length > 1 && ((result[0] << 8) | (result[1] & 0xff)) == 0x1f8b) {
                is = new GZIPInputStream(is);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 1000);
            String line;
            // readLine strips line breaks, so multi-line text is joined without them.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            is.close();
        } catch (Exception e) {
            // Any read or unzip failure, a null array included, returns whatever was read so far,
            // possibly an empty string.
            e.printStackTrace();
        }
        return builder.toString();
    }

    @Override
    protected Response<ApiRespondData<T>> parseNetworkResponse(NetworkResponse response) {
        String data = getRealString(response.data);
        LogUtil2.printLong(data);
        ApiRespondData<T> respondData;
        // With no result class the body is parsed generically, and the raw text is kept for
        // getRawJson.
        if (clazz != null) {
            respondData = fromJson(data, clazz);
        } else {
            respondData = fromJson(data, Object.class);
            respondData.setRaw(data);
        }

        Integer errorCode = respondData.getErrorCode();
        // 用accessToken签名的请求遇到1028（accessToken过期）：同步刷新令牌后重新签名再发一次
        if (errorCode != null && errorCode == 1028 && GlobalState.valririoAccount != null) synchronized (cn.valririo.www.http.request.ApiRequest.class) {
            String currentAccessToken = GlobalState.valririoAccount.getValririoTocken().getAccessToken();
            // A signedToken that differs from the stored access token means another request
            // refreshed it meanwhile, so the request is resent without a second refresh; a null
            // signedToken falls through to a refresh.
            if (signedToken != null && !signedToken.equals(currentAccessToken)) {
                // accessToken已由其他请求刷新，用最新的令牌重新签名再发一次
                sign(currentAccessToken);
                PosApplication.getRequestQueue().add(this);
                // A null result with a null cache entry: deliverResponse skips it, and the future
                // waits for the resent request.
                return Response.success(null, null);
            }
            // This refresh blocks while holding the lock, on the Volley network thread that is
            // parsing this response.
            ApiRespondData<ValririoTocken> refreshTokenResponse = NetUtil.refreshAccessToken();
            if (refreshTokenResponse != null && refreshTokenResponse.isSuccess()) {
                ValririoTocken refreshToken = refreshTokenResponse.getResult();
                // The token is saved first and then the in-memory copy is updated, so the next
                // 1028 check compares against the new access token.
                SettingsStore.saveToken(refreshToken);
                GlobalState.valririoAccount.getValririoTocken().setAccessToken(refreshToken.getAccessToken());
                GlobalState.valririoAccount.getValririoTocken().setAccessTokenExpiresAt(refreshToken.getAccessTokenExpiresAt());

                sign(refreshToken.getAccessToken());
                // The same object goes back on the queue with a new time-stamp and signature.
                PosApplication.getRequestQueue().add(this);
                // 不透传回去，由重发的请求应答
                return Response.success(null, null);
            } else if (refreshTokenResponse != null) {
                // When the refresh fails, the reply is an error tagged refreshTokenExpired,
                // carrying the original 1028 code and the refresh's status and message.
                ApiRespondData<T> errorData = new ApiRespondData<>();
                errorData.setTag("refreshTokenExpired");
                errorData.setStatus(refreshTokenResponse.getStatus());
                errorData.setErrorCode(errorCode);
                errorData.setMessage(refreshTokenResponse.getMessage());
                Integer refreshErrorCode = refreshTokenResponse.getErrorCode();
                // Only refresh error 1027 is also passed to the application.
                if (refreshErrorCode != null && refreshErrorCode == 1027) {
                    PosApplication.getInstance().onApiData(errorData);
                }
                return Response.success(errorData, null);
            }
        }

        // Reached for any other code, when no account is loaded, or when the refresh response is
        // null; the original reply then goes to the future.
        return Response.success(respondData, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(ApiRespondData<T> response) {
        // Drops the null placeholder returned when the request was re-queued, so the future is not
        // completed early.
        if (response == null) {
            return;
        }
        super.deliverResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the live map, so a re-sign changes what the resent request sends.
        return header;
    }
}

/*
 * Sends a prebuilt JSON body by POST and hands the outcome to an ApiCallback. On success the raw
 * response text is wrapped with status success and the caller's tag. On a network error an
 * ApiRespondData with status error, the VolleyError and the tag goes to callback.error instead.
 */
package cn.valririo.www.http;

import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * 第三方接口（如腾讯云人脸）的POST请求：请求体为已签名的JSON文本，应答原文放在raw中，带上tag交给回调。
 */
public class HttpRequest extends Request<ApiRespondData> {
    private final String body;
    private final String tag;
    private final ApiCallback callback;

    public HttpRequest(String url, String body, final String tag, Class clazz, final ApiCallback callback) {
        // Errors become a response object here rather than an exception, so callers handle both
        // outcomes through one callback type.
        super(Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ApiRespondData errorData = new ApiRespondData();
                errorData.setStatus("error");
                errorData.setVolleyError(error);
                errorData.setTag(tag);
                LogUtil2.printLong("HttpRequest error = " + error);
                callback.error(errorData);
            }
        });
        this.body = body;
        this.tag = tag;
        this.callback = callback;
        // Responses are never cached, and the retry policy is the one
        // ApiRequest.createNoRetryPolicy10s builds.
        setShouldCache(false);
        setRetryPolicy(ApiRequest.createNoRetryPolicy10s());
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        try {
            // The body is encoded as UTF-8 to match the charset declared in getBodyContentType; a
            // null body sends no bytes.
            return body == null ? null : body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<ApiRespondData> parseNetworkResponse(NetworkResponse response) {
        ApiRespondData respondData = new ApiRespondData();
        respondData.setStatus("success");
        // The text is decoded with the platform default charset (UTF-8 on Android), not with the
        // charset in the response headers.
        respondData.setRaw(new String(response.data));
        respondData.setTag(tag);
        return Response.success(respondData, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(ApiRespondData response) {
        // This runs for success only; errors reach the callback through the listener set in the
        // constructor.
        callback.success(response);
    }
}

// Stand-in for ApiRequestByteArray, a Volley add-on request class that is not served: it sends the given
// text as the request body and hands the raw response bytes to the listener.
package com.android.volley.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;

/**
 * Sends the given text, or the form body built from the params, as UTF-8 under a text/xml content
 * type, and hands the raw response bytes to the listener unparsed.
 */
public class ApiRequestByteArray extends Request<byte[]> {
    private final String body;
    private final Response.Listener<byte[]> listener;

    public ApiRequestByteArray(int method, String url, String body, Response.Listener<byte[]> listener,
                               Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.body = body;
        this.listener = listener;
    }

    public ApiRequestByteArray(int method, String url, ApiRequestParams params, Response.Listener<byte[]> listener,
                               Response.ErrorListener errorListener) {
        this(method, url, params == null ? null : params.toFormBody(), listener, errorListener);
    }

    @Override
    public String getBodyContentType() {
        return "text/xml; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return body == null ? null : body.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}

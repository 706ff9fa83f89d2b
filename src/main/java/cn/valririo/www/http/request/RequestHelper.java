/*
 * Keeps a single static Volley RequestQueue built on CustomHurlStack, and offers helpers that
 * build an ApiRequest, tag it with the given Context and add it to that queue. The queue is
 * created on first use by getRequestQueue, init or any send method. cancelAll cancels the requests
 * tagged with a given Context.
 */
package cn.valririo.www.http.request;

import android.content.Context;

import cn.valririo.www.config.CustomHurlStack;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley的基本设置
 */
public class RequestHelper {
    public static RequestQueue mRequestQueue;

    public static RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context, new CustomHurlStack());
        }
        return mRequestQueue;
    }

    public static void init(Context context) {
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(context, new CustomHurlStack());
    }

    /**
     * Only requests whose tag is this context are cancelled, so requests sent with a null context
     * carry no tag and cannot be cancelled this way.
     */
    public static void cancelAll(Context context) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(context);
        }
    }

    @SuppressWarnings("rawtypes")
    public static void send(String reqURl, Context context, Map<String, Object> jsonBody, final Class clazz, final Integer requestType, ApiCallback someThing) {
        init(context);

        ApiRequest request = new ApiRequest(reqURl, jsonBody, clazz, requestType, someThing);
        if (context != null) {
            request.setTag(context);
        }
        mRequestQueue.add(request);
    }

    @SuppressWarnings("rawtypes")
    public static void sendWithSignature(String reqURl, Context context, Map<String, Object> jsonBody, final Class clazz, final Integer requestType, String signature, ApiCallback callback) {
        init(context);

        ApiRequest request = new ApiRequest(reqURl, jsonBody, clazz, requestType, signature, callback);
        if (context != null) {
            request.setTag(context);
        }
        mRequestQueue.add(request);
    }

    @SuppressWarnings("rawtypes")
    public static void sendWithHeaders(String reqURl, HashMap<String, String> headers, Context context, Map<String, Object> jsonBody
            , final Class clazz, final Integer requestType, DefaultRetryPolicy defaultRetryPolicy, ApiCallback callback) {
        init(context);

        ApiRequest request = new ApiRequest(reqURl, jsonBody, clazz, requestType, callback);
        if (context != null) {
            request.setTag(context);
        }

        if (headers != null) {
            // These headers are added after the constructor has signed the request, so they are
            // sent but not signed, and they replace the signature headers if they use the same
            // names.
            request.addHeaders(headers);
        }

        if (defaultRetryPolicy != null) {
            // For this request only, replaces the retry policy whose timeout ApiRequest chose.
            request.setRetryPolicy(defaultRetryPolicy);
        }

        mRequestQueue.add(request);
    }
}

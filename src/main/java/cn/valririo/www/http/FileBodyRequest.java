/*
 * Uploads a local file as a raw PUT body through Volley and reports the outcome as ApiRespondData
 * to an ApiCallback. setFilePath has to be called before the request is sent, because getBody
 * reads the whole file into memory at send time. Headers are added through the map that getHeaders
 * returns. Replies that reach parseNetworkResponse become success callbacks carrying the raw text,
 * while errors Volley reports go through the error listener.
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

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 以文件内容作为请求体上传（PUT，如又拍云REST上传），请求头由调用方通过getHeaders()加入。
 * 服务器应答原文放在raw中交给回调。
 */
public class FileBodyRequest<T> extends Request<ApiRespondData<T>> {
    /**
     * getHeaders returns this map by reference, so a caller adds headers by putting into it before
     * the request is sent.
     */
    private final Map<String, String> headers = new HashMap<>();
    private final ApiCallback callback;
    private final Integer requestType;
    private String filePath;

    public FileBodyRequest(String url, Map<String, Object> params, Class clazz, final Integer requestType, final ApiCallback callback) {
        super(Method.PUT, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A Volley error becomes an ApiRespondData with status "error" and the VolleyError
                // attached, but with no messages and no raw body.
                ApiRespondData errorData = new ApiRespondData();
                errorData.setStatus("error");
                errorData.setVolleyError(error);
                errorData.setRequestType(requestType);
                LogUtil2.printLong("FileBodyRequest error = " + error);
                if (callback != null) {
                    callback.error(errorData);
                }
            }
        });
        this.callback = callback;
        this.requestType = requestType;
        // No cached reply is used or stored for this request.
        setShouldCache(false);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        return headers;
    }

    @Override
    public byte[] getBody() {
        // Reads the whole file into memory; an IOException is rethrown as a RuntimeException,
        // which fails the request instead of sending a partial body.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        InputStream is = null;
        try {
            is = new FileInputStream(filePath);
            byte[] buffer = new byte[4096];
            int count;
            while ((count = is.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
        } catch (IOException e) {
            LogUtil2.logException(e);
            throw new RuntimeException(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        return bos.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        return "application/octet-stream";
    }

    @Override
    protected Response<ApiRespondData<T>> parseNetworkResponse(NetworkResponse response) {
        ApiRespondData<T> respondData = new ApiRespondData<>();
        // Status comes from the HTTP code alone: any 2xx code, for example 201, gives "success"
        // and anything else gives "error".
        respondData.setStatus(response.statusCode >= 200 && response.statusCode < 300 ? "success" : "error");
        // The body is decoded with the platform default charset.
        respondData.setRaw(new String(response.data));
        respondData.setRequestType(requestType);
        // parseCacheHeaders only fills in cache metadata; with caching off, nothing is stored.
        return Response.success(respondData, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(ApiRespondData<T> response) {
        if (callback != null) {
            callback.success(response);
        }
    }
}

/*
 * Sends a multipart/form-data POST with form fields and one image part, then turns the reply
 * (gzip-compressed or plain) into an ApiRespondData whose result is parsed as the given class. The
 * caller builds it with the field map and result class, calls setFileInfo, either points filePath
 * at a file or calls setBitmap, and then queues it. Volley calls getHeaders, getBodyContentType
 * and getBody while sending, and parseNetworkResponse when the reply arrives. Failures reach the
 * callback through one shared error response.
 */
package cn.valririo.www.http.faceDetect;

import android.graphics.Bitmap;

import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.StringUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class ApiRequestValririoFace<T> extends JsonRequest<ApiRespondData<T>> {

    /**
     * Separator between parts. The body writes it with a leading "--" on every delimiter and a
     * trailing "--" after the last one, while getBodyContentType announces it bare.
     */
    private static final String BOUNDARY = "----------facedetectboundary";

    private static final Gson GSON = JsonUtil.getInstance();
    /**
     * One instance is shared by every request of this class, and each failure overwrites its
     * VolleyError before handing it to the callback.
     */
    private static final ApiRespondData ERROR_RESPOND = new ApiRespondData();

    static {
        ApiRequestValririoFace.ERROR_RESPOND.setStatus("error");
        ApiRequestValririoFace.ERROR_RESPOND.setMessages(new String[]{"接口出现错误"});
        HttpConfig.init();
    }

    private String requestContent;
    private Class clazz;

    private String fileField;
    private String fileName;
    private String filePath;
    private String fileType;

    private Bitmap bitmap;

    /**
     * getHeaders sends this map as it is. It starts with the creation time stamp and grows through
     * addHeaders, where a repeated key replaces the earlier value.
     */
    private Map<String, String> header = new HashMap<String, String>();

    public void addHeaders(HashMap<String, String> headers) {
        header.putAll(headers);
    }

    private Map<String, Object> map;

    public ApiRequestValririoFace(String url, Map<String, Object> map, Class clazz, final ApiCallback callback) {
        // The string body passed up is null because getBody is overridden to build the multipart
        // bytes.
        super(Request.Method.POST, url, null, new Response.Listener<ApiRespondData<T>>() {
            @Override
            public void onResponse(ApiRespondData<T> response) {
                callback.success(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ApiRequestValririoFace.ERROR_RESPOND.setVolleyError(error);
                LogUtil2.printLong("ApiRequest error = " + error);
                callback.error(ApiRequestValririoFace.ERROR_RESPOND);
            }
        });
        header.put("time-stamp", String.valueOf(System.currentTimeMillis()));
        this.map = map;
        this.clazz = clazz;
        // No retries with a 90 s timeout; callers may replace this policy before queuing.
        this.setRetryPolicy(ApiRequest.createNoRetryPolicy90s());
        this.setShouldCache(false);
    }

    public ApiRespondData<T> fromJson(String json, Class clazz) {
        // Gson needs the full generic type, e.g. ApiRespondData<ValririoApiRespond.Data>, to build
        // the result field as the given class rather than as generic JSON structures.
        ParameterizedType type = type(ApiRespondData.class, clazz);
        return GSON.fromJson(json, type);
    }

    public String toJson(Class<T> clazz) {
        ParameterizedType type = type(ApiRespondData.class, clazz);
        return GSON.toJson(this, type);
    }

    /**
     * Minimal ParameterizedType with the raw type and its arguments and no owner, since
     * ApiRespondData is used as a top-level type.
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


    private int getShort(byte[] data) {
        // Big-endian 16-bit value of the first two bytes. The low byte is masked so a negative
        // byte adds no sign bits, e.g. 0x1f,0x8b gives 0x1f8b.
        return (data[0] << 8) | (data[1] & 0xff);
    }

    private String getRealString(byte[] data) {
        byte[] xdata = new byte[2];
        xdata[0] = data[0];
        xdata[1] = data[1];
        // A first short of 0x1f8b is the gzip header, so the bytes are unzipped before reading.
        // The two bytes are read outside the try block, so data needs at least two bytes.
        int magic = getShort(xdata);
        // gzip magic number
        boolean tag = magic == 0x1f8b;
        StringBuilder sb = new StringBuilder();

        try {
            InputStream is = new ByteArrayInputStream(data);
            if (tag) {
                is = new GZIPInputStream(is);
            }
            // Lines are joined without their line breaks and decoded with the platform default
            // charset. On a read error, the text gathered so far is returned.
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is),
                    1000);
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }


    @Override
    protected Response<ApiRespondData<T>> parseNetworkResponse(NetworkResponse response) {
        String s = getRealString(response.data);

        LogUtil2.printLong(s);

        ApiRespondData apiRespondData;
        // With no result class, the result is parsed loosely as Object and the raw text is kept so
        // callers can pick fields out themselves.
        if (clazz != null) {
            apiRespondData = this.fromJson(s, clazz);
        } else {
            apiRespondData = this.fromJson(s, Object.class);
            apiRespondData.setRaw(s);
        }

        LogUtil2.logError("dbg", "====errorCode === " + apiRespondData.getErrorCode());

        // Stores the upload file path on the response; when the image came from a bitmap this is
        // null.
        apiRespondData.setRequestJsonStr(filePath);

        return Response.success(apiRespondData, HttpHeaderParser.parseCacheHeaders(response));
    }


    @Override
    public Map<String, String> getHeaders() {
        // Returns the live map, so headers added later still appear if Volley asks again.
        return header;
    }

    /**
     * Must be called before the request is sent, because a null argument is written into the part
     * header as the text "null". A blank filePath makes the body use the bitmap instead.
     */
    public void setFileInfo(String fileField, String fileName, String filePath, String fileType) {
        this.fileField = fileField;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileType = fileType;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            this.writePostBytes(bos);
        } catch (IOException e) {
            VolleyLog.e(
                    "IOException writing to ByteArrayOutputStream"
            );
            // A failed file read surfaces here as an unchecked exception out of getBody.
            throw new RuntimeException(e);
        }

        return bos.toByteArray();
    }

    String getBoundaryMessage(String boundary, Map<String, Object> params, String fileField, String filename, String fileType) {
        // For params {appid=A} and boundary B this gives "--B", the appid disposition line, a
        // blank line, "A", "--B", then the file disposition, its Content-Type line and a blank
        // line, each ending in CRLF. params must not be null.
        StringBuffer res = new StringBuffer("--").append(boundary).append("\r\n");


        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            res.append("Content-Disposition: form-data; name=\"")
                    .append(key)
                    .append("\"\r\n")
                    .append("\r\n")
                    .append(entry.getValue())
                    .append("\r\n")
                    .append("--")
                    .append(boundary).append("\r\n");
        }

        res.append("Content-Disposition: form-data; name=\"").append(fileField).append("\"; filename=\"")
                .append(filename).append("\"\r\n")
                .append("Content-Type: ").append(fileType).append("\r\n\r\n");

        return res.toString();
    }


    private void writePostBytes(OutputStream bos) throws IOException {
        String head = getBoundaryMessage(BOUNDARY, map, fileField, fileName, fileType);
        // The closing delimiter's leading CRLF ends the image bytes.
        String end = "\r\n--" + BOUNDARY + "--\r\n";

        bos.write(head.getBytes());
        // A path takes priority over the bitmap; with neither, the image part is empty.
        if (StringUtils.isBlank(filePath)) {
            if (bitmap != null) {
                // Writes JPEG at quality 80 straight into the body. The bitmap is then recycled,
                // so it can't be drawn or compressed again once the body has been built.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bitmap.recycle();
            }
        } else {
            FileInputStream fis = new FileInputStream(filePath);
            try {
                // Copies the file 256 bytes at a time, and the finally block closes the stream
                // even when a read fails.
                byte[] buffer = new byte[256];
                int count;
                while ((count = fis.read(buffer)) != -1) {
                    bos.write(buffer, 0, count);
                }
            } finally {
                fis.close();
            }
        }


        bos.write(end.getBytes());
    }


    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

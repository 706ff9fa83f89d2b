/*
 * Volley POST for pay/facepayquery. The FacePayQueryXML wrapper is serialized to JSON and
 * converted to XML for the body. The reply bytes are converted from XML to JSON and mapped onto
 * FacePayQueryRespondXML in parseNetworkResponse, on Volley's worker thread, and deliverResponse
 * then hands the result to the listener.
 */
package cn.valririo.www.wxfacepay.bean;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.Charset;

import cn.valririo.www.util.JsonUtil;
import fr.arnaudguyon.xmltojson.JsonToXml;
import fr.arnaudguyon.xmltojson.XmlToJson;

/**
 * 微信刷脸支付 pay/facepayquery 请求：请求体是 xml，应答的 xml 转成 FacePayQueryRespondXML。
 */
public class WxRequestQueryXML extends Request<FacePayQueryRespondXML> {
    /**
     * Used both to encode the body and to decode the reply, so both directions use UTF-8.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final FacePayQueryXML xml;
    private final Response.Listener<FacePayQueryRespondXML> listener;

    public WxRequestQueryXML(String url, FacePayQueryXML xml, Response.Listener<FacePayQueryRespondXML> listener,
                        Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.xml = xml;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "text/xml; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // Rebuilt on every call, so changes made to the wrapped FacePayQueryXML after construction
        // still reach the request.
        return new JsonToXml.Builder(JsonUtil.getInstance().toJson(xml)).build().toString().getBytes(UTF8);
    }

    @Override
    protected Response<FacePayQueryRespondXML> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the raw bytes as UTF-8 whatever charset the response headers declare.
            String json = new XmlToJson.Builder(new String(response.data, UTF8)).build().toString();
            FacePayQueryRespondXML respond = JsonUtil.getInstance().fromJson(json, FacePayQueryRespondXML.class);
            return Response.success(respond, HttpHeaderParser.parseCacheHeaders(response));
        } catch (RuntimeException e) {
            // A RuntimeException from either conversion becomes a ParseError, which Volley sends
            // to the error listener instead of the success listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(FacePayQueryRespondXML response) {
        listener.onResponse(response);
    }
}

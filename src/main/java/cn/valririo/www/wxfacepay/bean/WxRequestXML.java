/*
 * Volley POST for pay/facepay. It sends the FacePayRequestXML wrapper as XML, built as JSON by
 * JsonUtil and then converted by JsonToXml. It turns the XML reply into a FacePayRespondXML, via
 * XmlToJson and then JsonUtil, for the listener. It mirrors WxRequestQueryXML with the request and
 * response types swapped.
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
 * 微信刷脸支付 pay/facepay 请求：请求体是 xml，应答的 xml 转成 FacePayRespondXML。
 */
public class WxRequestXML extends Request<FacePayRespondXML> {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final FacePayRequestXML xml;
    private final Response.Listener<FacePayRespondXML> listener;

    public WxRequestXML(String url, FacePayRequestXML xml, Response.Listener<FacePayRespondXML> listener,
                        Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.xml = xml;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        // Declares the body as UTF-8 XML, matching the bytes getBody produces.
        return "text/xml; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // Converts on each call, serializing the wrapped request as it stands at that moment.
        return new JsonToXml.Builder(JsonUtil.getInstance().toJson(xml)).build().toString().getBytes(UTF8);
    }

    @Override
    protected Response<FacePayRespondXML> parseNetworkResponse(NetworkResponse response) {
        try {
            // The reply is decoded as UTF-8 whatever charset the server declares.
            String json = new XmlToJson.Builder(new String(response.data, UTF8)).build().toString();
            FacePayRespondXML respond = JsonUtil.getInstance().fromJson(json, FacePayRespondXML.class);
            // The cache entry metadata comes from the response headers.
            return Response.success(respond, HttpHeaderParser.parseCacheHeaders(response));
        } catch (RuntimeException e) {
            // Conversion failures reach the error listener as a ParseError instead of propagating
            // out of the worker.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(FacePayRespondXML response) {
        listener.onResponse(response);
    }
}

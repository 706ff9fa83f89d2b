// Stand-in for the WeChat face-pay plugin SDK (com.tencent.wxpayface), which is not served. There is no face
// camera or WeChat plugin here: init, release, result updates and order reports answer SUCCESS; the raw-data
// and face-code requests answer FAIL with a message, so a face payment ends on the callers' failure path.
package com.tencent.wxpayface;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class WxPayFace {
    private static final WxPayFace INSTANCE = new WxPayFace();

    public static WxPayFace getInstance() {
        return INSTANCE;
    }

    private static Map<String, Object> answer(String code, String msg) {
        Map<String, Object> info = new HashMap<>();
        info.put("return_code", code);
        info.put("return_msg", msg);
        return info;
    }

    public void initWxpayface(Context context, Map params, IWxPayfaceCallback callback) {
        callback.response(answer("SUCCESS", ""));
    }

    public void releaseWxpayface(Context context) {
    }

    public void getWxpayfaceRawdata(IWxPayfaceCallback callback) {
        Map<String, Object> info = answer("FAIL", "刷脸设备不可用");
        info.put("rawdata", "");
        callback.response(info);
    }

    public void getWxpayfaceCode(Map params, IWxPayfaceCallback callback) {
        callback.response(answer("FAIL", "刷脸设备不可用"));
    }

    public void updateWxpayfacePayResult(Map params, IWxPayfaceCallback callback) {
        callback.response(answer("SUCCESS", ""));
    }

    public void reportOrder(Map params, IWxPayfaceCallback callback) {
        callback.response(answer("SUCCESS", ""));
    }
}

// Stand-in for the Alipay Zoloz smile-to-pay SDK, which is not served. There is no face camera or Alipay
// service here: every request answers at once that face pay is unavailable (code "1001"), so the callers take
// their failure path.
package com.alipay.zoloz.smile2pay.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Zoloz {
    private static Zoloz instance;

    public static synchronized Zoloz getInstance(Context context) {
        if (instance == null) {
            instance = new Zoloz();
        }
        return instance;
    }

    private static Map<String, Object> unavailable() {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", "1001");
        answer.put("msg", "刷脸服务不可用");
        return answer;
    }

    public void zolozGetMetaInfo(Map params, ZolozCallback callback) {
        callback.response(unavailable());
    }

    public void zolozVerify(String zimId, Map params, ZolozCallback callback) {
        callback.response(unavailable());
    }

    public void zolozUninstall() {
        instance = null;
    }
}

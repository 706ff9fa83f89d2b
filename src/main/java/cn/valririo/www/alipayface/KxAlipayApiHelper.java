/*
 * Runs a face payment as a chain of asynchronous steps. It reads signing credentials from the
 * locally synced config and fetches the face-pay parameters once, caching them in the static
 * faceConfig. Then it asks the Zoloz SDK for meta info, posts that to the server to open a
 * session, runs face verification, and posts the resulting ftoken with the amount to charge. Each
 * step starts the next only from inside the previous step's callback. Failures are reported
 * through the caller's FacePayCallback.payFail, and only a SUCCESS reply from the charge request
 * calls paySuccess. All three server requests are TreeMaps signed by signRequest.
 */
package cn.valririo.www.alipayface;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.garravan.valririo.sync.entity.SyncApiConfig;
import cn.valririo.www.alipayface.bean.KxAlipayFaceConfig;
import cn.valririo.www.alipayface.bean.KxAlipayFacePay;
import cn.valririo.www.alipayface.bean.KxAlipayInit;
import cn.valririo.www.alipayface.bean.KxFaceConfig;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.SyncApiConfigDao;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.RequestHelper;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.resource.R;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.CryptoUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;

import com.alipay.zoloz.smile2pay.service.Zoloz;
import com.alipay.zoloz.smile2pay.service.ZolozCallback;
import com.android.volley.DefaultRetryPolicy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class KxAlipayApiHelper {
    /**
     * Holds the face-pay parameters shared by all payments. It is set only when get_config answers
     * with message SUCCESS; once set, later payments skip that request. initFaceVerify reads it
     * directly, so it must be set before that method runs.
     */
    private static KxFaceConfig faceConfig;

    /**
     * postMoney is carried unchanged to the charge request, and mark is carried to verifyFace,
     * where it is sent as smile_mode.
     */
    public static void startFacePay(final Context context, final Zoloz zoloz, final String postMoney, final int mark, final FacePayCallback callback) {
        KxAlipayFaceConfig config = loadFaceConfig(context, callback);
        // A null config means loadFaceConfig has already called payFail, so the flow simply stops.
        if (config != null) {
            //加载刷脸配置
            if (faceConfig == null) {
                TreeMap<String, Object> treeMap = new TreeMap<>();
                treeMap.put("service", "get.config");
                treeMap.put("nonce_str", NumberUtil.generateNonce() + "");
                treeMap.put("apikey", config.getApikey());
                // The signature covers only the fields put so far and is added last. signRequest
                // skips a sign key anyway, so signing the map again would give the same result.
                String sign = signRequest(treeMap, config.getSignkey());
                treeMap.put("sign", sign);
                // Volley policy: a 15000 ms timeout, no retries, and a backoff multiplier of 0.
                DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(15000, 0, 0);
                HashMap<String, String> additionalHeaders = new HashMap<>(1);
                additionalHeaders.put("Content-Type", "application/json; charset=utf-8");
                RequestHelper.sendWithHeaders("https://api2.lfwin.com/payapi/smile/get_config", additionalHeaders, PosApplication.getInstance(), treeMap, null, 1121, retryPolicy, new ApiCallback() {
                    @Override
                    public void success(ApiRespondData apiRespondData) {
                        String raw = apiRespondData.getRaw();
                        // An empty body, a body that fails to parse and a non-SUCCESS message all
                        // give the same failure text. The cache stays unset in each case, so the
                        // next payment calls get_config again.
                        if (!TextUtils.isEmpty(raw)) {
                            // This is stored only when the message is SUCCESS.
                            KxFaceConfig parsed = JsonUtil.getInstance().fromJson(raw, KxFaceConfig.class);
                            if (parsed != null && "SUCCESS".equals(parsed.getMessage())) {
                                faceConfig = parsed;
                                initFaceVerify(context, config, zoloz, postMoney, mark, callback);
                            } else {
                                callback.payFail("调用 get_config 获取参数失败");
                            }
                        } else {
                            callback.payFail("调用 get_config 获取参数失败");
                        }
                    }

                    @Override
                    public void error(ApiRespondData apiRespondData) {
                        callback.payFail("调用 get_config 获取参数失败");
                    }
                });
            } else {
                // The cached parameters are reused without contacting the server.
                initFaceVerify(context, config, zoloz, postMoney, mark, callback);
            }
        }

    }

    /**
     * 初始化人脸识别认证服务
     *
     * @param zoloz     支付宝人脸核心类
     * @param postMoney 支付金额
     */
    public static void initFaceVerify(final Context context, final KxAlipayFaceConfig config, final Zoloz zoloz, final String postMoney, final int mark, final FacePayCallback callback) {
        // The meta-info request is built entirely from the cached faceConfig plus the device
        // model.
        Map<String, String> m = new HashMap<>();
        m.put("merchantId", faceConfig.getMerchantId());
        m.put("deviceNum", Build.MODEL);
        m.put("partnerId", faceConfig.getPartnerId());
        m.put("appId", faceConfig.getAppId());
        m.put("storeCode", faceConfig.getStoreCode());
        m.put("alipayStoreCode", faceConfig.getAlipayStoreCode());
        // The SDK answers through ZolozCallback. A null map, or any code other than 1000 with a
        // non-null metainfo, ends in the generic retry message.
        zoloz.zolozGetMetaInfo(m, new ZolozCallback() {
            @Override
            public void response(Map map) {
                if (map == null) {
                    Log.e("KxAlipayApiHelper", "response is null");
                    callback.payFail("抱歉未支付成功，请重新支付");
                    return;
                }
                Log.e("KxAlipayApiHelper", "smileToPayResponse:" + map.toString());
                String code = (String) map.get("code");
                String metainfo = (String) map.get("metainfo");
                Log.e("KxAlipayApiHelper", code + " == " + metainfo);
                if ("1000".equalsIgnoreCase(code) && metainfo != null) {
                    Log.i("KxAlipayApiHelper", "metanfo is:" + metainfo);
                    //将获取到的metainfo提交到服务端初始化刷脸
                    TreeMap<String, Object> treeMap = new TreeMap<>();
                    treeMap.put("zimmetainfo", metainfo);
                    treeMap.put("service", "smile.init");
                    treeMap.put("nonce_str", NumberUtil.generateNonce() + "");
                    treeMap.put("apikey", config.getApikey());
                    String sign = signRequest(treeMap, config.getSignkey());
                    treeMap.put("sign", sign);
                    DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(15000, 0, 0);
                    HashMap<String, String> additionalHeaders = new HashMap<>(1);
                    additionalHeaders.put("Content-Type", "application/json; charset=utf-8");
                    RequestHelper.sendWithHeaders("https://api2.lfwin.com/payapi/smile/smile_init", additionalHeaders, PosApplication.getInstance(), treeMap, null, 1121, retryPolicy, new ApiCallback() {
                        @Override
                        public void success(ApiRespondData apiRespondData) {
                            LogUtil2.printLong("dbg--->success response " + apiRespondData.getRaw());
                            KxAlipayInit kxAlipayInit = JsonUtil.getInstance().fromJson(apiRespondData.getRaw(), KxAlipayInit.class);
                            if (kxAlipayInit != null && "SUCCESS".equals(kxAlipayInit.getMessage())) {
                                LogUtil2.printLong("dbg--->kxAlipayInit getZimId = " + kxAlipayInit.getZimId() + " ,getZimInitClientData = " + kxAlipayInit.getZimInitClientData());
                                verifyFace(postMoney, zoloz, callback, config, kxAlipayInit.getZimId(), kxAlipayInit.getZimInitClientData(), mark);
                            } else {
                                // The caller sees the server's message when the body parsed,
                                // otherwise the raw body text.
                                String raw = apiRespondData.getRaw();
                                if (kxAlipayInit != null) {
                                    raw = kxAlipayInit.getMessage();
                                }
                                callback.payFail(raw);
                            }
                        }

                        @Override
                        public void error(ApiRespondData apiRespondData) {
                            // Prefers the aggregated error text, then the raw body, and falls back
                            // to an empty message when both are null.
                            String msg = "";
                            if (apiRespondData.getAllErrorMessage() != null) {
                                msg = apiRespondData.getAllErrorMessage();
                            } else if (apiRespondData.getRaw() != null) {
                                msg = apiRespondData.getRaw();
                            }
                            callback.payFail(msg);
                        }
                    });
                } else {
                    callback.payFail("抱歉未支付成功，请重新支付");
                }
            }
        });
    }

    /**
     * 执行刷脸核验
     *
     * @param postMoney          支付金额
     * @param zoloz              支付宝人脸核心类
     */
    private static void verifyFace(final String postMoney, final Zoloz zoloz, final FacePayCallback callback, final KxAlipayFaceConfig config, String zimId, String zimInitClientDatar, int mark) {
        // zimInitClientData goes back to the SDK under zim.init.resp, with mark as smile_mode.
        // zimId names the session that smile_init created.
        Map<String, Object> initResulte = new HashMap<>();
        initResulte.put("zim.init.resp", zimInitClientDatar);
        initResulte.put("smile_mode", mark);
        zoloz.zolozVerify(zimId, initResulte, new ZolozCallback() {
            @Override
            public void response(Map result) {
                if (result == null) {
                    callback.payFail("抱歉未支付成功，请重新支付smileToPayResponse== null");
                    return;
                }
                String code = (String) result.get("code");
                String ftoken = (String) result.get("ftoken");
                String subCode = (String) result.get("subCode");
                String msg = (String) result.get("msg");
                Log.d("KxAlipayApiHelper", "ftoken is:" + ftoken);
                // Only code 1000 with a non-null ftoken goes on to charging. Codes 1003 and 1005
                // both report that face pay was exited, and 1004 reports a timeout. Any other code
                // gives the generic message, with subCode appended in parentheses when present;
                // for example, subCode X yields the message ending in "(X)".
                if ("1000".equalsIgnoreCase(code) && ftoken != null) {
                    // The catch covers only exceptions thrown while building and sending the
                    // charge request; its outcome arrives later through the request callback.
                    try {
                        //上传ftoken 去支付
                        submitFacePay(callback, config, ftoken, postMoney);
                    } catch (Exception e) {
                        callback.payFail("抱歉未支付成功，请重新支付");
                    }
                } else if ("1003".equalsIgnoreCase(code)) {
                    callback.payFail("已退出刷脸支付");
                } else if ("1004".equalsIgnoreCase(code)) {
                    callback.payFail("操作超时");
                } else if ("1005".equalsIgnoreCase(code)) {
                    callback.payFail("已退出刷脸支付");
                } else {
                    if (!TextUtils.isEmpty(subCode)) {
                        msg = "抱歉未支付成功，请重新支付(" + subCode + ")";
                    } else {
                        msg = "抱歉未支付成功，请重新支付";
                    }
                    callback.payFail(msg);
                }
            }
        });
    }

    /**
     * 获取到token 进行支付
     */
    private static void submitFacePay(final FacePayCallback callback, final KxAlipayFaceConfig config, String ftoken, final String postMoney) {
        final TreeMap<String, Object> treeMap = new TreeMap<>();
        treeMap.put("money", postMoney);
        treeMap.put("ftoken", ftoken);
        // The order number comes from the shared checkout context, so it must be set for the
        // current checkout before face verification finishes.
        treeMap.put("outTradeId", GlobalState.checkoutContext.externalOrderNo + "");
        treeMap.put("service", "pay.alipay.smile");
        treeMap.put("nonce_str", NumberUtil.generateNonce() + "");
        treeMap.put("apikey", config.getApikey());
        String sign = signRequest(treeMap, config.getSignkey());
        treeMap.put("sign", sign);
        // Unlike the two earlier requests, the charge allows 3 retries, each with a 15000 ms
        // timeout.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(15000, 3, 0);
        HashMap<String, String> additionalHeaders = new HashMap<>(1);
        additionalHeaders.put("Content-Type", "application/json; charset=utf-8");
        RequestHelper.sendWithHeaders("https://api2.lfwin.com/payapi/pay/smile", additionalHeaders, PosApplication.getInstance(), treeMap, null, 1121, retryPolicy, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                LogUtil2.printLong("dbg--->success response " + apiRespondData.getRaw());
                KxAlipayFacePay kxAlipayFacePay = JsonUtil.getInstance().fromJson(apiRespondData.getRaw(), KxAlipayFacePay.class);
                // A parsed body with message SUCCESS reports the amount, a fixed payment code and
                // label, and the server's orderid. Any other message is reported as "errCode =
                // status,message".
                if (kxAlipayFacePay != null) {
                    if ("SUCCESS".equals(kxAlipayFacePay.getMessage())) {
                        callback.paySuccess(postMoney, "pospalopenpay_lfwin.刷脸付.facepay", "支付宝刷脸", kxAlipayFacePay.getOrderid());
                    } else {
                        callback.payFail("errCode = " + kxAlipayFacePay.getStatus() + "," + kxAlipayFacePay.getMessage());
                    }
                } else {
                    // A body that cannot be parsed is reported with the aggregated error text
                    // appended.
                    callback.payFail("抱歉未支付成功，请重新支付 " + apiRespondData.getAllErrorMessage());
                }
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                callback.payFail("抱歉未支付成功，请重新支付 " + apiRespondData.getAllErrorMessage());
            }
        });
    }

    /**
     * 加载配置
     */
    public static KxAlipayFaceConfig loadFaceConfig(Context context, FacePayCallback callback) {
        // Only the first synced row of type 10063 is used. It returns null after calling payFail
        // in three cases: no rows or blank JSON gives no_kx_alipay_facepay, and JSON that fails to
        // parse or lacks apikey gives no_kx_alipay_facepay_error.
        List<SyncApiConfig> syncApiConfigList = SyncApiConfigDao.getInstance().queryConfigs("typeNumber=?", new String[]{"10063"});
        if (ListUtil.isNotEmpty(syncApiConfigList)) {
            String customJson = syncApiConfigList.get(0).getCustomJson();
            if (StringUtils.isValidString(customJson)) {
                LogUtil2.printLong("customJson....." + customJson.length());
                KxAlipayFaceConfig config = JsonUtil.getInstance().fromJson(customJson, KxAlipayFaceConfig.class);
                if (config != null && config.getApikey() != null) {
                    return config;
                } else {
                    callback.payFail(context.getString(R.string.no_kx_alipay_facepay_error));
                }
            } else {
                callback.payFail(context.getString(R.string.no_kx_alipay_facepay));
            }
        } else {
            callback.payFail(context.getString(R.string.no_kx_alipay_facepay));
        }
        return null;
    }

    /**
     * 签名
     */
    public static String signRequest(TreeMap<String, Object> treeMap, String signkey) {
        // TreeMap iterates its keys in ascending order, so the signed text lists key=value pairs
        // in sorted order, each followed by &. Null or empty values and the keys sign and key are
        // skipped, and signkey is appended last. For example, {apikey=A, nonce_str=7,
        // service=get.config} with signkey K gives
        // apikey=A&nonce_str=7&service=get.config&signkey=K. Every value is cast to String, which
        // is why callers add the nonce with + "".
        StringBuffer stringBuffer = new StringBuffer();

        for (Map.Entry<String, Object> entry : treeMap.entrySet()) {
            String key = entry.getKey();
            String val = (String) entry.getValue();
            if (val != null
                    && !"".equals(val)
                    && !"sign".equals(key)
                    && !"key".equals(key)) {
                stringBuffer.append(key + "=" + val + "&");
            }
        }

        String param = stringBuffer.append("signkey=" + signkey).toString();
        // The signkey is masked in the log, while the digest is logged as it is.
        LogUtil2.printLong("dbg--->请求参数是:" + param.replace("signkey=" + signkey, "signkey=***"));
        String sign = CryptoUtil.digest(param);
        LogUtil2.printLong("dbg--->签名后的字符串:" + sign);
        return sign;
    }
}

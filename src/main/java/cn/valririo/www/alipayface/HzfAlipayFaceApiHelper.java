/*
 * Runs one face payment through the Hzf backend as a chain of asynchronous steps. First it loads
 * the merchant settings from the synced config table. It then gets meta info from the Zoloz SDK
 * and exchanges it at the initialize endpoint for a zim id and client data. zolozVerify is then
 * run with these to obtain an ftoken, and finally the payment is submitted with the amount as a
 * whole number. A pending result starts a loop that queries the order every 3 seconds, bounded by
 * the static retryCount that facePay resets and each query decrements. Every request body is a
 * TreeMap completed and signed by fillRequestParams, and results and failures go to the one
 * FacePayCallback handed down from startZolozPay.
 */
package cn.valririo.www.alipayface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.garravan.valririo.sync.entity.SyncApiConfig;
import cn.valririo.www.alipayface.bean.HzfAlipayFaceConfig;
import cn.valririo.www.alipayface.bean.HzfAlipayFacePay;
import cn.valririo.www.alipayface.bean.HzfAlipayInit;
import cn.valririo.www.alipayface.bean.HzfOrderQuery;
import cn.valririo.www.alipayface.bean.HzfTradeInfo;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.database.SyncApiConfigDao;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.RequestHelper;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.CryptoUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.util.json.JsonUtils;
import cn.valririo.www.config2.R;

import com.alipay.zoloz.smile2pay.service.Zoloz;
import com.alipay.zoloz.smile2pay.service.ZolozCallback;
import com.android.volley.DefaultRetryPolicy;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 与鸿智付对接的支付宝刷脸
 *
 */

public class HzfAlipayFaceApiHelper {

    /**
     * Static, so it is shared by all payments in the process. facePay sets it to 10 and
     * queryPayOrder takes one off per query, which caps one payment at 10 status queries.
     */
    private static int retryCount = 10;

    /**
     * 开始支付
     *
     * @param context
     * @param smilePayMode
     */
    public static void startZolozPay(final Context context, final Zoloz zolozClient, final String totalAmount,
                                     final int smilePayMode, final FacePayCallback callback) {

        //1、加载支付配置
        final HzfAlipayFaceConfig faceConfig = loadFaceConfig(context, callback);
        // A null config means loadFaceConfig has already called payFail, so nothing more is done.
        if (faceConfig != null) {
            //获取元信息，之后再进行刷脸认证
            zolozClient.zolozGetMetaInfo(AlipayFaceParamBuilder.buildHzfParams(faceConfig), new ZolozCallback() {
                @Override
                public void response(Map map) {
                    // The SDK returned no result map, which is treated as a generic failure.
                    if (map == null) {
                        Log.e("HzfAlipayApiHelper", "response is null");
                        callback.payFail("抱歉未支付成功，请重新支付");
                        return;
                    }
                    Log.e("HzfAlipayApiHelper", "smileToPayResponse:" + map.toString());
                    String code = (String) map.get("code");
                    final String metaInfo = (String) map.get("metainfo");
                    Log.e("HzfAlipayApiHelper", code + " == " + metaInfo);

                    // Only code "1000" with meta info present moves on. Any other code gets the
                    // same generic message, which does not include the code itself.
                    if ("1000".equalsIgnoreCase(code) && metaInfo != null) {
                        //调用接口获取zimid
                        Log.i("HzfAlipayApiHelper", "metanfo is:" + metaInfo);

                        // A TreeMap keeps the keys sorted, and that sorted order is the order in
                        // which signParams concatenates them.
                        TreeMap<String, Object> params = new TreeMap<String, Object>();
                        params.put("zimmetainfo", metaInfo);
                        // Must come after every business field is put, because the signature is
                        // computed inside fillRequestParams from the map as it stands at that
                        // moment.
                        fillRequestParams(params, faceConfig);

                        // Volley policy of a 15 s timeout with no retries.
                        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(15000, 0, 0);
                        HashMap<String, String> headerMap = new HashMap<>(1);
                        headerMap.put("Content-Type", "application/json; charset=utf-8");
                        RequestHelper.sendWithHeaders("https://pos.weifrom.com/open/Alipay/facePayInitialize",
                                headerMap,
                                PosApplication.getInstance(),
                                params,
                                null,
                                Integer.valueOf(1121),
                                defaultRetryPolicy,
                                new ApiCallback() {
                                    @Override
                                    public void success(ApiRespondData respondData) {
                                        LogUtil2.printLong("jcs--->success response " + respondData.getRaw());
                                        HzfAlipayInit hzfAlipayInit = JsonUtils.parseObject(respondData.getRaw(), HzfAlipayInit.class);
                                        // errCode 0 is the only accepted result, and its zim id
                                        // and client data feed zolozVerify. On any other result
                                        // the backend's errMsg is shown, or the raw body when the
                                        // response could not be parsed.
                                        if (hzfAlipayInit != null && hzfAlipayInit.getErrCode() == 0) {
                                            LogUtil2.printLong("jcs--->hzfAlipayInit getZimId = " + hzfAlipayInit.getZimId() + " ,getZimInitClientData = " + hzfAlipayInit.getZimInitClientData());
                                            verifyFace(totalAmount, zolozClient, callback, faceConfig, hzfAlipayInit.getZimId(), hzfAlipayInit.getZimInitClientData(), smilePayMode);
                                        } else {
                                            String reason = respondData.getRaw();
                                            if (hzfAlipayInit != null) {
                                                reason = hzfAlipayInit.getErrMsg();
                                            }
                                            callback.payFail(reason);
                                        }
                                    }

                                    @Override
                                    public void error(ApiRespondData respondData) {
                                        // Prefers the aggregated error message, then the raw body,
                                        // and falls back to an empty reason when both are null.
                                        String reason = "";
                                        if (respondData.getAllErrorMessage() != null) {
                                            reason = respondData.getAllErrorMessage();
                                        } else if (respondData.getRaw() != null) {
                                            reason = respondData.getRaw();
                                        }
                                        callback.payFail(reason);
                                    }
                                });
                    } else {
                        callback.payFail("抱歉未支付成功，请重新支付");
                    }
                }
            });
        }

    }

    /**
     * 第一步的时候已经获取了一个需要刷刷脸的数据，那么这个方法就是真正去验证的了
     *
     * @param totalAmount
     * @param zolozClient
     * @param callback
     * @param faceConfig
     * @param zimId
     * @param smilePayMode
     */

    private static void verifyFace(final String totalAmount, final Zoloz zolozClient, final FacePayCallback callback,
                                   final HzfAlipayFaceConfig faceConfig, String zimId, String zimInitClientData
            , int smilePayMode) {

        // Input for zolozVerify: the client data from the initialize response goes under
        // "zim.init.resp" and the caller's smile mode under "smile_mode".
        Map<String, Object> in = new HashMap<>();
        in.put("zim.init.resp", zimInitClientData);
        in.put("smile_mode", smilePayMode);

        zolozClient.zolozVerify(zimId, in, new ZolozCallback() {
            @Override
            public void response(Map response) {
                if (response == null) {
                    callback.payFail("抱歉未支付成功，请重新支付smileToPayResponse== null");
                    return;
                }
                String code = (String) response.get("code");

                String ftoken = (String) response.get("ftoken");
                String subCode = (String) response.get("subCode");
                String msg = (String) response.get("msg");
                Log.d("HzfAlipayApiHelper", "ftoken is:" + ftoken);
                // Only code "1000" with an ftoken proceeds to payment. The try block catches
                // anything facePay throws before its request goes out and turns it into a generic
                // failure. One example is the NumberFormatException raised when totalAmount is not
                // a decimal number.
                if ("1000".equalsIgnoreCase(code) && ftoken != null) {
                    try {
                        facePay(callback, faceConfig, ftoken, totalAmount);
                    } catch (Exception e) {
                        callback.payFail("抱歉未支付成功，请重新支付");
                    }
                } else if ("1003".equalsIgnoreCase(code)) {
                    // Codes "1003" and "1005" give the same exit message, and "1004" gives a
                    // timeout message.
                    callback.payFail("已退出刷脸支付");
                } else if ("1004".equalsIgnoreCase(code)) {
                    callback.payFail("操作超时");
                } else if ("1005".equalsIgnoreCase(code)) {
                    callback.payFail("已退出刷脸支付");
                } else {
                    // Any other code shows the generic message, with the SDK subCode appended in
                    // brackets when present; subCode "Z", for example, gives "...请重新支付(Z)".
                    String failReason = "抱歉未支付成功，请重新支付";
                    if (!TextUtils.isEmpty(subCode)) {
                        failReason = failReason + "(" + subCode + ")";
                    }

                    callback.payFail(failReason);
                }
            }
        });
    }

    private static void facePay(final FacePayCallback callback, final HzfAlipayFaceConfig faceConfig,
                                String ftoken, final String totalAmount) {
        // Resets the shared query budget at the start of each payment, before any order query can
        // run.
        retryCount = 10;

        TreeMap<String, Object> params = new TreeMap<String, Object>();
        // Converts the amount string to a whole number: the product with NumberUtil.YUAN_TO_FEN is
        // rounded half-even to scale 0. A product of 1234.5 becomes 1234, and 1235.5 becomes 1236.
        BigDecimal bigDecimal = new BigDecimal(totalAmount);
        BigDecimal divide = bigDecimal.multiply(NumberUtil.YUAN_TO_FEN);
        int totalFen = divide.setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue();
        LogUtil2.printLong("jcs---> totalFen " + totalFen);
        params.put("payAmount", "" + totalFen);
        params.put("ftoken", ftoken);
        // The local checkout order number is sent as the trade id, and queryPayOrder falls back to
        // the same number.
        params.put("outTradeId", "" + GlobalState.checkoutContext.externalOrderNo);

        fillRequestParams(params, faceConfig);
        // A 15 s timeout with up to 3 Volley retries and a backoff multiplier of 0, so every
        // attempt gets the same 15 s.
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(15000, 3, 0);
        HashMap<String, String> headerMap = new HashMap<>(1);
        headerMap.put("Content-Type", "application/json; charset=utf-8");

        RequestHelper.sendWithHeaders("https://pos.weifrom.com/open/Alipay/facePay", headerMap,
                PosApplication.getInstance(), params,
                null, Integer.valueOf(1121), defaultRetryPolicy, new ApiCallback() {
                    @Override
                    public void success(ApiRespondData respondData) {
                        LogUtil2.printLong("jcs--->success response " + respondData.getRaw());
                        // A null parse result, when the body cannot be read as HzfAlipayFacePay,
                        // is reported together with the request's error messages.
                        HzfAlipayFacePay hzfAlipayFacePay = JsonUtils.parseObject(respondData.getRaw(), HzfAlipayFacePay.class);
                        if (hzfAlipayFacePay != null) {
                            if (hzfAlipayFacePay.getErrCode() == 0) {
                                HzfTradeInfo hzfTradeInfo = hzfAlipayFacePay.getTradeInfo();
                                // payStatus has three outcomes, compared case-insensitively.
                                // SUCCESS finishes the payment, USERPAYING or NOTPAY start
                                // polling, and any other status fails with the status and
                                // payError.
                                if ("SUCCESS".equalsIgnoreCase(hzfTradeInfo.getPayStatus())) {
                                    LogUtil2.printLong("pushExternalorder....getTransactionId =" + hzfTradeInfo.getTransactionId());
                                    // The transaction id becomes the trade number, and
                                    // FaceAlipayPay pushes it to the store API as externalOrderNo
                                    // before forwarding success.
                                    callback.paySuccess(totalAmount,
                                            "pospalopenpay_hongzhifu.智付支付宝刷脸.facepay",
                                            "支付宝刷脸",
                                            hzfTradeInfo.getTransactionId()
                                    );
                                } else if ("USERPAYING".equalsIgnoreCase(hzfTradeInfo.getPayStatus())
                                        || "NOTPAY".equalsIgnoreCase(hzfTradeInfo.getPayStatus())) {
                                    queryPayOrder(totalAmount, callback, hzfTradeInfo, faceConfig);

                                } else {
                                    callback.payFail("payStatus = " + hzfTradeInfo.getPayStatus() + "," + hzfTradeInfo.getPayError());
                                }
                            } else {
                                callback.payFail("errCode = " + hzfAlipayFacePay.getErrCode() + "," + hzfAlipayFacePay.getErrMsg());
                            }
                        } else {
                            callback.payFail("抱歉未支付成功，请重新支付 " + respondData.getAllErrorMessage());
                        }
                    }

                    @Override
                    public void error(ApiRespondData respondData) {
                        callback.payFail("抱歉未支付成功，请重新支付 " + respondData.getAllErrorMessage());
                    }
                });
    }

    /**
     * 查询支付订单
     *
     * @param totalAmount
     * @param callback
     */
    private static void queryPayOrder(final String totalAmount, final FacePayCallback callback,
                                      HzfTradeInfo hzfTradeInfo, HzfAlipayFaceConfig faceConfig) {
        // Decremented before sending. With the budget of 10 set by facePay, the tenth query brings
        // it to 0, and a still-pending answer to that query ends the payment.
        retryCount--;

        TreeMap<String, Object> params = new TreeMap<String, Object>();
        // The order id for the query is the backend tradeId if present, else its transactionId,
        // else the local checkout order number. The same value is sent under both keys.
        String tradeId = "" + GlobalState.checkoutContext.externalOrderNo;
        if (!TextUtils.isEmpty(hzfTradeInfo.getTradeId())) {
            tradeId = hzfTradeInfo.getTradeId();
        } else if (!TextUtils.isEmpty(hzfTradeInfo.getTransactionId())) {
            tradeId = hzfTradeInfo.getTransactionId();
        }
        params.put("tradeId", tradeId);
        params.put("transactionId", tradeId);

        fillRequestParams(params, faceConfig);

        // A 5 s timeout with no Volley retry; repeats come only from the 3 s polling below.
        DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(5000, 0, 0);
        HashMap<String, String> headerMap = new HashMap<>(1);
        headerMap.put("Content-Type", "application/json; charset=utf-8");

        RequestHelper.sendWithHeaders("https://pos.weifrom.com/open/Pay/orderQuery", headerMap,
                PosApplication.getInstance(), params,
                null, Integer.valueOf(333), defaultRetryPolicy, new ApiCallback() {
                    @Override
                    public void success(ApiRespondData respondData) {
                        LogUtil2.printLong("jcs--->success response " + respondData.getRaw());
                        HzfOrderQuery hzfOrderQuery = JsonUtils.parseObject(respondData.getRaw(), HzfOrderQuery.class);
                        if (hzfOrderQuery != null) {
                            if (hzfOrderQuery.getErrCode() == 0) {
                                // This local shadows the method parameter, so the delayed retry
                                // below queries with the ids from this latest response.
                                HzfTradeInfo hzfTradeInfo = hzfOrderQuery.getTradeInfo();
                                if ("SUCCESS".equalsIgnoreCase(hzfTradeInfo.getPayStatus())) {
                                    callback.paySuccess(totalAmount,
                                            "pospalopenpay_hongzhifu.智付支付宝刷脸.facepay",
                                            "支付宝刷脸",
                                            hzfTradeInfo.getTransactionId()
                                    );
                                } else if ("USERPAYING".equalsIgnoreCase(hzfTradeInfo.getPayStatus())
                                        || "NOTPAY".equalsIgnoreCase(hzfTradeInfo.getPayStatus())) {
                                    // Trace: facePay sets 10, and queries 1 to 9 leave 9 down to
                                    // 1, each scheduling another. Query 10 leaves 0 and fails if
                                    // the order is still pending, so there are at most 10 queries
                                    // about 3 s apart.
                                    if (retryCount <= 0) {
                                        callback.payFail("抱歉未支付成功，请重新支付,times = 10");
                                    } else {
                                        // Sends the next query 3 seconds later on the main thread,
                                        // where this callback runs, without blocking it meanwhile.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                queryPayOrder(totalAmount, callback, hzfTradeInfo, faceConfig);
                                            }
                                        }, 3000);
                                    }
                                } else {
                                    callback.payFail("payStatus = " + hzfTradeInfo.getPayStatus() + "," + hzfTradeInfo.getPayError());
                                }
                            } else {
                                callback.payFail("errCode = " + hzfOrderQuery.getErrCode() + "," + hzfOrderQuery.getErrMsg());
                            }
                        } else {
                            callback.payFail("抱歉未支付成功，请重新支付 " + respondData.getAllErrorMessage());
                        }
                    }

                    @Override
                    public void error(ApiRespondData respondData) {
                        // A transport error ends the polling at once, without using the remaining
                        // budget.
                        callback.payFail("抱歉未支付成功，请重新支付 " + respondData.getAllErrorMessage());

                    }
                });
    }

    /***
     * 签名
     * @param param
     * @param keyName
     * @return
     */
    public static String signParams(TreeMap<String, Object> param, String keyName) {
        // Builds "k1=v1&k2=v2&...&key=<key>" from the map in ascending key order and returns the
        // CryptoUtil.digest of that string in upper case. Example: {b="2", a="1", c="", sign="x"}
        // with key K gives the source "a=1&b=2&key=K".
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            String key = entry.getKey();
            // Every value must be a String; any other type throws ClassCastException here.
            String value = (String) entry.getValue();
            // Null and empty values are left out, and so are the sign and key entries. Signing a
            // map that already holds a sign therefore gives the same result as before it was
            // added.
            if (value != null && !"".equals(value) && !"sign".equals(key) && !"key".equals(key)) {
                sb.append(key + "=" + value + "&");
            }
        }
        // 只记录不含密钥的部分
        LogUtil2.printLong("jcs--->请求参数是:" + sb.toString());
        String signSource = sb.append("key=" + keyName).toString();
        String tempResult = CryptoUtil.digest(signSource).toUpperCase();
        LogUtil2.printLong("jcs--->签名后的字符串:" + tempResult);
        return tempResult;
    }

    /**
     * 从数据库加载鸿智付的人脸支付配置
     *
     * @param context
     * @return
     */
    public static HzfAlipayFaceConfig loadFaceConfig(Context context, FacePayCallback callback) {

        // Reads only rows with typeNumber "10061", and the first one found is used.
        String errType = "10061";
        HzfAlipayFaceConfig aliFace = null;
        List<SyncApiConfig> apiConfigs = SyncApiConfigDao.getInstance().queryConfigs("typeNumber=?", new String[]{errType});
        if (ListUtil.isNotEmpty(apiConfigs)) {
            String configOnline = apiConfigs.get(0).getCustomJson();
            if (StringUtils.isValidString(configOnline)) {
                aliFace = JsonUtil.getInstance().fromJson(configOnline, HzfAlipayFaceConfig.class);
                //检测是不是需要新的参数(总共有4个字段，这4个字段都不为null的时候就表示一切正常)
                if (aliFace != null && aliFace.getMerchantId() != null
                        && aliFace.getDeveloperId() != null
                        && aliFace.getShopId() != null
                        && aliFace.getKey() != null
                ) {

                } else {
                    // Merchant id, developer id, shop id and key must all be non-null. JSON that
                    // does not parse, or a row missing any of them, gets
                    // no_hzf_alipay_facepay_error.
                    callback.payFail(context.getString(R.string.no_hzf_alipay_facepay_error));
                    return null;
                }
            } else {
                // No row at all, or a row whose custom JSON fails StringUtils.isValidString,
                // reports no_hzf_alipay_facepay.
                callback.payFail(context.getString(R.string.no_hzf_alipay_facepay));
                return null;
            }
        } else {
            callback.payFail(context.getString(R.string.no_hzf_alipay_facepay));
            return null;
        }
        // Non-null only when all four checks passed. On each of the three null returns, payFail
        // has already been called.
        return aliFace;
    }

    /**
     * 填充请求参数
     *
     * @param params
     */
    public static void fillRequestParams(TreeMap params, HzfAlipayFaceConfig aliFaceConfig) {

        // Adds the fields common to every Hzf request, then the signature over all of them, so
        // business fields must already be in the map. The map passed in is changed in place.
        params.put("developerId", aliFaceConfig.getDeveloperId());
        params.put("terminalType", "1");
        params.put("shopId", aliFaceConfig.getShopId());
        // Unix time in seconds: 12345678 ms gives "12345".
        params.put("timestamp", System.currentTimeMillis() / 1000 + "");
        params.put("nonceStr", NumberUtil.randomString(6));
        // Put last because any field added after this line would not be covered by the signature.
        params.put("sign", signParams(params, aliFaceConfig.getKey()));

        // Logs every field, including the sign but not the key, which is only appended inside
        // signParams.
        for (Object key : params.keySet()) {
            LogUtil2.printLong("jcs---> map info: " + key + "-" + params.get(key));
        }
    }


}

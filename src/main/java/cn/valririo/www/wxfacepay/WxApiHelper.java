/*
 * Runs a WeChat face-payment checkout through the WxPayFace plugin and the merchant pay API, then
 * reports the result. goWxFacePay reads the stored pay config, and getAuthInfo gets the plugin's
 * rawdata and either reuses the cached authinfo or fetches a new one. goPay then asks the plugin
 * for a face_code and posts the facepay request; an open result is polled through queryLater and
 * facePayQuery. Success ends in doSuccess and failure ends in showFail. The cached authinfo, its
 * timestamp, the report retry count and the order number in GlobalState.checkoutContext are static
 * state shared across these asynchronous steps.
 */
package cn.valririo.www.wxfacepay;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.garravan.valririo.sync.entity.SyncApiConfig;
import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.config2.R;
import cn.valririo.www.database.SyncApiConfigDao;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.RequestHelper;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.WxFacePayConfig;
import cn.valririo.www.wxfacepay.bean.AuthInfo;
import cn.valririo.www.wxfacepay.bean.FacePayQuery;
import cn.valririo.www.wxfacepay.bean.FacePayQueryRespondXML;
import cn.valririo.www.wxfacepay.bean.FacePayQueryXML;
import cn.valririo.www.wxfacepay.bean.FacePayRequest;
import cn.valririo.www.wxfacepay.bean.FacePayRequestXML;
import cn.valririo.www.wxfacepay.bean.FacePayRespondXML;
import cn.valririo.www.wxfacepay.bean.WxRequestQueryXML;
import cn.valririo.www.wxfacepay.bean.WxRequestXML;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.api.ApiRequestByteArray;
import com.tencent.wxpayface.IWxPayfaceCallback;
import com.tencent.wxpayface.WxPayFace;

import fr.arnaudguyon.xmltojson.JsonToXml;
import fr.arnaudguyon.xmltojson.XmlToJson;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class WxApiHelper {
    public static final String TAG = "WxApiHelper";

    /**
     * Keys of the parameter maps handed to the WxPayFace plugin calls below.
     */
    private static final String PARAMS_AUTHINFO = "authinfo";
    private static final String PARAMS_STORE_ID = "store_id";
    private static final String PARAMS_FACE_AUTHTYPE = "face_authtype";
    private static final String PARAMS_ASK_FACE_PERMIT = "ask_face_permit";
    private static final String PARAMS_TOTAL_FEE = "total_fee";
    public static final String RESULT_CODE = "code";
    private static final String PARAMS_PAYRESULT = "payresult";
    private static final String PARAMS_OUT_TRADE_NO = "out_trade_no";

    /**
     * Number of reportOrder calls made for the current order; preReportOrder resets it to 0, and
     * reportOrder retries a failed report only while it is at most 6.
     */
    private static int retryTime = 0;
    /**
     * Cached authinfo shared by every payment. goPay and doSuccess read authInfo.authinfo
     * directly, so they rely on getAuthInfo having stored it first.
     */
    public static AuthInfo authInfo;
    /**
     * Wall-clock milliseconds at which authInfo was stored; 0 until the first successful fetch.
     */
    public static long lastAuthinfoTimeStamp = 0;
    /**
     * Set to true when goPay opens the plugin's face screen, and cleared only in doSuccess;
     * showFail leaves it as it is.
     */
    public static boolean hasGoFacePayPage;

    /**
     * Returns true once the plugin's init call returns without throwing. Its callback is empty, so
     * true means the call was made, not that the plugin reported success. If the call throws, a
     * toast asks for the plugin apk to be installed and false is returned.
     */
    public static boolean initWxpayface() {
        try {
            Map<Object, Object> params = new HashMap<>();

            // The init parameter map is passed empty.
            WxPayFace.getInstance().initWxpayface(PosApplication.getInstance(), params, new IWxPayfaceCallback() {
                @Override
                public void response(Map map) {

                }
            });

            return true;
        } catch (Exception e) {
            Toast.makeText(PosApplication.getInstance(), "请先安装微信刷脸支付插件apk", Toast.LENGTH_LONG).show();
        }

        return false;
    }

    public static void releaseWxpayface() {
        WxPayFace.getInstance().releaseWxpayface(PosApplication.getInstance());
    }

    /**
     * Step one of a payment. It asks the plugin for rawdata, exchanges the rawdata for authinfo
     * unless the cached one is still fresh, and then calls goPay. Errors up to that point go to
     * wxApiAuthInfoCallBack, and later outcomes go to wxApiPayCallBack.
     */
    public static void getAuthInfo(final Context context, final WxFacePayCallBack wxApiPayCallBack, final WxApiAuthInfoCallBack wxApiAuthInfoCallBack) {
        final WxFacePayConfig wxFacePayConfig = getWxFacePayConfig(wxApiAuthInfoCallBack);
        // getWxFacePayConfig has already shown its own error toast in this case.
        if (null == wxFacePayConfig) {
            return;
        }
        WxPayFace.getInstance().getWxpayfaceRawdata(new IWxPayfaceCallback() {
            @Override
            public void response(Map info) {
                for (Object key : info.keySet()) {
                    LogUtil2.printLong("jcs---> getAuthInfo  info: " + key + "-" + info.get(key));
                }
                String code = (String) info.get("return_code");
                String msg = (String) info.get("return_msg");
                // A missing rawdata becomes "", so the SUCCESS check below depends on return_code
                // alone.
                String rawdata = info.get("rawdata") == null ? "" : info.get("rawdata").toString();
                LogUtil2.printLong("jcs--->rawdata= " + rawdata);
                LogUtil2.printLong("jcs--->rawdata trim = " + rawdata.trim());

                /**
                 * info中返回参数return_code为"SUCCESS"时获得rawdata成功，rawdata在info的"rawdata"部分
                 */
                if (null != code && null != rawdata.trim() && code.equals("SUCCESS")) {
                    /**
                     * 已有的authinfo未过期时直接支付，否则先通过后台接口获取authinfo
                     */
                    long now = System.currentTimeMillis();
                    // Elapsed seconds since the last fetch. For example, authinfo stored 100 s ago
                    // with expires_in 7200 gives 100 < 7200, so it is reused without a network
                    // call.
                    long internal = (now - lastAuthinfoTimeStamp) / 1000;
                    LogUtil2.printLong("jcs--->间隔时间秒= " + internal);
                    if (authInfo != null && internal < authInfo.getExpires_in()) {
                        goPay(context, wxApiPayCallBack, wxFacePayConfig);
                    } else {
                        AuthInfoRequest authInfoRequest = new AuthInfoRequest();
                        authInfoRequest.setRawdata(rawdata.trim());
                        // Fills in the merchant fields from the config; the returned object is the
                        // one sent.
                        authInfoRequest = WxFacePayConstence.setAuthInfoParams(authInfoRequest, wxFacePayConfig);
                        AuthInfoRequestXML authInfoRequestXML = new AuthInfoRequestXML();
                        authInfoRequestXML.setXml(authInfoRequest);
                        LogUtil2.printLong("WxApiHelpertoJson = " + JsonUtil.getInstance().toJson(authInfoRequestXML));
                        // The body is built by serialising the XML wrapper bean to JSON and
                        // converting that JSON to XML. The response arrives as raw bytes because
                        // it may be gzip-compressed.
                        ApiRequestByteArray apiRequestByteArray =
                                new ApiRequestByteArray(Request.Method.POST,
                                        "https://payapp.weixin.qq.com/face/get_wxpayface_authinfo",
                                        new JsonToXml.Builder(JsonUtil.getInstance().toJson(authInfoRequestXML))
                                                .build().toString(),
                                        new Response.Listener<byte[]>() {
                                            @Override
                                            public void onResponse(byte[] responseBytes) {
                                                String result = getRealString(responseBytes);
                                                LogUtil2.printLong("WxApiHelperonResponse...." + result);
                                                // The response goes XML to JSON to bean, which
                                                // mirrors how the request was built.
                                                String unzipData = new XmlToJson.Builder(result)
                                                        .build()
                                                        .toString();
                                                AuthInfoResponseXML authInfoResponseXML = JsonUtil.getInstance().fromJson(unzipData, AuthInfoResponseXML.class);
                                                LogUtil2.printLong("datadata....." + "authInfoResponseXML=" + authInfoResponseXML.getXml().toString());
                                                if ("SUCCESS".equals(authInfoResponseXML.getXml().getReturn_code())) {
                                                    authInfo = new AuthInfo();
                                                    authInfo.setAuthinfo(authInfoResponseXML.getXml().getAuthinfo());
                                                    authInfo.setExpires_in(authInfoResponseXML.getXml().getExpires_in());
                                                    // The expiry window is counted from when the
                                                    // response arrives, not from when the request was
                                                    // sent.
                                                    lastAuthinfoTimeStamp = System.currentTimeMillis();

                                                    goPay(context, wxApiPayCallBack, wxFacePayConfig);
                                                } else {
                                                    // authInfo and its timestamp are left unchanged on
                                                    // failure, so an older value stays cached.
                                                    wxApiAuthInfoCallBack.errorToast(authInfoResponseXML.getXml().getReturn_code() + "--->" + authInfoResponseXML.getXml().getReturn_msg());
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        // A network failure reports only the literal "VolleyError"
                                        // and is not retried.
                                        wxApiAuthInfoCallBack.errorToast("VolleyError");
                                    }
                                });
                        // This request goes on the queue for the given context, while the pay and
                        // query requests use PosApplication's queue.
                        RequestHelper.getRequestQueue(context).add(apiRequestByteArray);
                    }
                } else {
                    // Covers a plugin return_code other than SUCCESS, including a null one.
                    String errMsg = "code = " + code + " msg =" + msg;
                    wxApiAuthInfoCallBack.errorToast(errMsg);
                }

            }
        });
    }

    /**
     * Opens the plugin's face screen for the current checkout and, on a face_code, posts the
     * facepay request. Any return_code other than SUCCESS, FAIL, USER_CANCEL or SCAN_PAYMENT calls
     * neither showFail nor the pay callback.
     */
    private static void goPay(final Context context, final WxFacePayCallBack wxApiPayCallBack, final WxFacePayConfig wxFacePayConfig) {
        hasGoFacePayPage = true;
        HashMap<String, Object> params = new HashMap<>();
        WxFacePayConstence.setCommonParams(params, wxFacePayConfig);
        params.put(PARAMS_FACE_AUTHTYPE, "FACEPAY");
        params.put(PARAMS_STORE_ID, GlobalState.loginUser.getId() + "");
        // Each goPay makes a new order number. facePayQuery and doSuccess read it back from
        // GlobalState, so it has to stay unchanged until the payment settles.
        GlobalState.checkoutContext.externalOrderNo = NumberUtil.nextOrderNo();
        params.put(PARAMS_OUT_TRADE_NO, GlobalState.checkoutContext.externalOrderNo + "");

        // The amount is converted to an integer count of the smallest unit with half-even
        // rounding. For example, with a centFactor of 100, 12.345 becomes 1234.5, which rounds to
        // 1234.
        int fee = GlobalState
                .checkoutContext.sellingData.amount.multiply(NumberUtil.centFactor).setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue(); // 总金额（分）

        params.put(PARAMS_TOTAL_FEE, fee + "");
        params.put(PARAMS_AUTHINFO, authInfo.authinfo);
        params.put(PARAMS_ASK_FACE_PERMIT, "0");

        showParamsLogs(params);

        WxPayFace.getInstance().getWxpayfaceCode(params, new IWxPayfaceCallback() {
            @Override
            public void response(Map info) {
                String code = info.get("return_code").toString();
                Log.d(TAG, "response | getWxpayfaceCode " + info);
                for (Object key : info.keySet()) {
                    LogUtil2.printLong("info: " + key + "-" + info.get(key));
                }

                /**
                 * info中返回参数return_code为SUCCESS时成功获得face_code
                 * 获得face_code后调用下一步刷脸支付接口
                 */
                if (TextUtils.equals(code, "SUCCESS")) {
                    //刷脸成功，调用微信刷脸支付接口
                    FacePayRequest facePayRequest = new FacePayRequest();
                    // The same order number sent to the plugin, so both sides refer to one trade.
                    facePayRequest.setOut_trade_no(GlobalState.checkoutContext.externalOrderNo + "");
                    facePayRequest.setOpenid(info.get("openid").toString());
                    facePayRequest.setFace_code(info.get("face_code").toString());
                    // The fee is recomputed the same way as in the plugin request, so the two
                    // totals agree as long as sellingData.amount has not changed in between.
                    int fee = GlobalState
                            .checkoutContext.sellingData.amount.multiply(NumberUtil.centFactor).setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue();
                    facePayRequest.setTotal_fee(fee);
                    // goods_tag is sent only when AppSettings.company equals "selfSaleWX".
                    if ("selfSaleWX".equals(AppSettings.company)) {
                        facePayRequest.setGoods_tag("faceid");
                    }


                    // Adds the merchant fields from the config after the trade fields are set.
                    WxFacePayConstence.setFacePayRequestParams(facePayRequest, wxFacePayConfig);
                    FacePayRequestXML xml = new FacePayRequestXML();
                    xml.setXml(facePayRequest);
                    LogUtil2.printLong("toJson = " + JsonUtil.getInstance().toJson(xml));
                    // WxRequestXML posts the bean as XML and parses the reply into a
                    // FacePayRespondXML.
                    WxRequestXML wxRequestXML = new WxRequestXML("https://api.mch.weixin.qq.com/pay/facepay", xml,
                            new Response.Listener<FacePayRespondXML>() {
                                @Override
                                public void onResponse(FacePayRespondXML response) {
                                    LogUtil2.printLong("FacePayRespondXM...." + "response=" + response.getXml().toString());
                                    // The order counts as paid only when return_code and
                                    // result_code are both SUCCESS. USERPAYING and SYSTEMERROR
                                    // leave the result open, so the trade is queried; any other
                                    // business failure reports err_code_des.
                                    if ("SUCCESS".equals(response.getXml().getReturn_code())) {
                                        if ("SUCCESS".equals(response.getXml().getResult_code())) {
                                            String transaction_id = response.getXml().getTransaction_id();
                                            String out_trade_no = response.getXml().getOut_trade_no();
                                            doSuccess(context, transaction_id, out_trade_no, wxFacePayConfig, wxApiPayCallBack);
                                        } else if ("USERPAYING".equals(response.getXml().getErr_code()) || "SYSTEMERROR".equals(response.getXml().getErr_code())) {
                                            queryLater(context, wxFacePayConfig, wxApiPayCallBack);
                                        } else {
                                            showFail(wxApiPayCallBack, response.getXml().getErr_code_des());
                                        }
                                    } else if ("FAIL".equals(response.getXml().getReturn_code())) {
                                        showFail(wxApiPayCallBack, response.getXml().getReturn_msg());
                                    } else {
                                        showFail(wxApiPayCallBack, response.getXml().getErr_code_des());
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A transport error fails the payment at once and does not fall back
                            // to a trade query.
                            showFail(wxApiPayCallBack, "网络错误");
                        }
                    });

                    // Sent from inside the plugin callback, so it runs only after a face_code has
                    // been obtained.
                    PosApplication.getRequestQueue().add(wxRequestXML);
                } else if (TextUtils.equals(code, "FAIL")) {
                    /**
                     * 失败: 显示info中的错误信息
                     */
                    String errMsg = info.get("return_msg").toString();
                    // USER_CANCEL reports an empty reason, and SCAN_PAYMENT reports the literal
                    // "code".
                    showFail(wxApiPayCallBack, errMsg);
                } else if (TextUtils.equals(code, "USER_CANCEL")) {
                    /**
                     * 用户取消
                     */
                    showFail(wxApiPayCallBack, "");
                } else if (TextUtils.equals(code, "SCAN_PAYMENT")) {
                    /**
                     * 转为扫码支付
                     */
                    showFail(wxApiPayCallBack, "code");
                }
            }
        });
    }

    /**
     * Public entry point for a face payment. The config is read here only to stop early, and
     * getAuthInfo reads it again for its own use.
     */
    public static void goWxFacePay(Context context, WxApiAuthInfoCallBack wxApiAuthInfoCallBack, final WxFacePayCallBack wxApiPayCallBack) {
        final WxFacePayConfig wxFacePayConfig = getWxFacePayConfig(wxApiAuthInfoCallBack);
        if (null == wxFacePayConfig) {
            return;
        }

        getAuthInfo(context, wxApiPayCallBack, wxApiAuthInfoCallBack);
    }

    /**
     * Closes the plugin screen first and then reports the reason to the caller, so every failure
     * path also ends the face screen.
     */
    private static void showFail(WxFacePayCallBack wxApiPayCallBack, String error) {
        closeWxPayWindow();
        wxApiPayCallBack.payFail(error);
    }

    /**
     * Queries the trade by the current outTradeNo. It counts as paid only when return_code,
     * result_code and trade_state are all SUCCESS; while trade_state is USERPAYING it queries again
     * 5 s later. Failures go through showFail, so they close the plugin screen too.
     */
    private static void facePayQuery(final Context context, final WxFacePayConfig wxFacePayConfig, final WxFacePayCallBack wxApiPayCallBack) {
        FacePayQuery facePayQuery = new FacePayQuery();
        // Queries the order number that goPay last stored, not a number passed in.
        facePayQuery.setOut_trade_no(GlobalState.checkoutContext.externalOrderNo + "");
        WxFacePayConstence.setFacePayQueryParams(facePayQuery, wxFacePayConfig);
        FacePayQueryXML xml = new FacePayQueryXML();
        xml.setXml(facePayQuery);

        WxRequestQueryXML wxRequestQueryXML = new WxRequestQueryXML("https://api.mch.weixin.qq.com/pay/facepayquery", xml,
                new Response.Listener<FacePayQueryRespondXML>() {
                    @Override
                    public void onResponse(FacePayQueryRespondXML response) {
                        LogUtil2.printLong("FacePayQueryRespondXML...." + "response=" + response.getXml().toString());
                        // All three fields must be SUCCESS; a result_code of SUCCESS alone is not
                        // taken as paid.
                        if ("SUCCESS".equals(response.getXml().getReturn_code()) && "SUCCESS".equals(response.getXml().getResult_code()) && "SUCCESS".equals(response.getXml().getTrade_state())) {
                            String transaction_id = response.getXml().getTransaction_id();
                            String out_trade_no = response.getXml().getOut_trade_no();
                            doSuccess(context, transaction_id, out_trade_no, wxFacePayConfig, wxApiPayCallBack);
                        } else if ("USERPAYING".equals(response.getXml().getTrade_state())) {
                            // Polling has no retry limit. It ends only when trade_state changes or
                            // a request fails.
                            queryLater(context, wxFacePayConfig, wxApiPayCallBack);
                        } else if ("FAIL".equals(response.getXml().getReturn_code())) {
                            showFail(wxApiPayCallBack, response.getXml().getReturn_msg());
                        } else {
                            showFail(wxApiPayCallBack, response.getXml().getErr_code_des());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showFail(wxApiPayCallBack, "网络错误");
            }
        });
        PosApplication.getRequestQueue().add(wxRequestQueryXML);
    }

    /**
     * 用户支付中或系统错误：5秒后再查单
     */
    private static void queryLater(final Context context, final WxFacePayConfig wxFacePayConfig, final WxFacePayCallBack wxApiPayCallBack) {
        // Posts to the main thread's looper, so the query always starts on the main thread, 5000
        // ms later, whatever thread the response came on.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                facePayQuery(context, wxFacePayConfig, wxApiPayCallBack);
            }
        }, 5000);
    }

    private static void showParamsLogs(HashMap<String, Object> params) {
        String log = "getWxpayfaceCode{";
        // Builds "key:value," pairs in HashMap iteration order, which is unspecified, and leaves a
        // trailing comma.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            log += entry.getKey() + ":" + entry.getValue() + ",";
        }
        log += "}";
        LogUtil2.printLong("getWxpayfaceCode" + log);
    }

    /**
     * Finishes a paid trade. When both ids are non-empty it pushes the order to the store backend
     * and reports it to the plugin. It then always sends SUCCESS to the plugin, and calls
     * paySuccess only from the plugin's reply.
     */
    private static void doSuccess(Context context, final String transaction_id, final String out_trade_no, WxFacePayConfig wxFacePayConfig, final WxFacePayCallBack wxApiPayCallBack) {
        hasGoFacePayPage = false;
        if (!TextUtils.isEmpty(transaction_id) && !TextUtils.isEmpty(out_trade_no)) {
            LogUtil2.printLong("FacePayRespondXM...." + "transaction_id=" + transaction_id + ",out_trade_no=" + out_trade_no);
            pushExternalorder(context, transaction_id, out_trade_no);
            preReportOrder(out_trade_no);
        }

        HashMap<String, Object> params = new HashMap<>();
        WxFacePayConstence.setCommonParams(params, wxFacePayConfig);
        params.put(PARAMS_STORE_ID, GlobalState.loginUser.getId() + "");
        // Reads the cached authinfo, which goPay also used for this trade.
        params.put(PARAMS_AUTHINFO, authInfo.authinfo);
        params.put(PARAMS_PAYRESULT, "SUCCESS");
        /**
         * 更新支付结果
         */
        WxPayFace.getInstance().updateWxpayfacePayResult(params, new IWxPayfaceCallback() {
            @Override
            public void response(Map info) {
                // Called on any plugin reply, whatever its contents. The payWay string matches the
                // paymethod that pushExternalorder sends.
                wxApiPayCallBack.paySuccess(transaction_id, "wxpayInStore", "微信刷脸", out_trade_no);

                LogUtil2.printLong("FacePayRespondXM...." + "updateWxpayfacePayResult== " + info);
                for (Object key : info.keySet()) {
                    LogUtil2.printLong("info: " + key + "-" + info.get(key));
                }

            }
        });
    }

    public static void preReportOrder(String orderNo) {
        // No callback is passed, so a missing config skips the report without any toast.
        WxFacePayConfig wxFacePayConfig = getWxFacePayConfig(null);
        if (null != wxFacePayConfig) {
            HashMap<Object, Object> params = new HashMap<>();
            WxFacePayConstence.setCommonParams(params, wxFacePayConfig);

            params.put(PARAMS_OUT_TRADE_NO, orderNo);
            // The reset makes each order start with its own full set of retries.
            retryTime = 0;
            reportOrder(params);
        }
    }

    /**
     * Reports the order to the plugin and repeats on failure. The first call sets retryTime to 1.
     * Failures at counts 1 through 6 each call again, and the 7th failure stops because 7 <= 6 is
     * false, so there are at most 7 calls.
     */
    private static void reportOrder(final HashMap<Object, Object> params) {
        retryTime++;
        WxPayFace.getInstance().reportOrder(params, new IWxPayfaceCallback() {
            @Override
            public void response(Map info) {
                Log.d(TAG, "response | reportOrder " + info);
                String code = info.get("return_code").toString();
                for (Object key : info.keySet()) {
                    LogUtil2.printLong("info: " + key + "-" + info.get(key));
                }
                if (!"SUCCESS".equals(code)) {
                    if (retryTime <= 6) {
                        reportOrder(params);
                    }
                }
            }
        });
    }

    /**
     * Sends the paid trade to the store backend. The WeChat transaction id goes in as
     * externalOrderNo and the merchant order number goes in as localOrderNo. Both success and
     * error are only logged, so this step never changes the payment outcome.
     */
    private static void pushExternalorder(Context context, String externalOrderNo, String localOrderNo) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/UnifiedPayment/pushexternalorder");
        // Copies the shared extras into a new map, so the puts below do not change
        // ApiUrlConfig.extras.
        Map<String, Object> data = new HashMap(ApiUrlConfig.extras);
        data.put("account", GlobalState.valririoAccount.getAccount());
        data.put("externalOrderNo", externalOrderNo);
        data.put("localOrderNo", localOrderNo);
        // Sends the unconverted BigDecimal amount, not the integer fee sent to WeChat.
        data.put("totalAmount", GlobalState.checkoutContext.sellingData.amount);
        data.put("paymethod", "wxpayInStore");
        data.put("payDatetime", DateUtils.getNowDateTimeString());
        RequestHelper.send(url, context, data, null, 111, new ApiCallback() {
            @Override
            public void success(ApiRespondData resultMessage) {
                LogUtil2.printLong("pushExternalorder...." + "response=" + resultMessage.getRaw());
            }

            @Override
            public void error(ApiRespondData resultMessage) {
                LogUtil2.printLong("pushExternalorder...." + "response=" + resultMessage.getRaw());
            }
        });
    }

    private static void closeWxPayWindow() {
        // An empty parameter map goes to the plugin's pay-result call; showFail uses this to close
        // the face screen, and the reply is ignored.
        WxPayFace.getInstance().updateWxpayfacePayResult(new HashMap<>(), new IWxPayfaceCallback() {
            @Override
            public void response(Map info) {

            }
        });
    }


    /**
     * Reads the first stored API config with typeNumber "1004" and parses its customJson into
     * WxFacePayConfig. When there are no rows or the JSON string is empty, it shows a
     * no_wx_facepay toast (if a callback is given) and returns null. If the JSON parses to null,
     * it returns null without a toast.
     */
    public static WxFacePayConfig getWxFacePayConfig(WxApiAuthInfoCallBack wxApiAuthInfoCallBack) {
        List<SyncApiConfig> syncApiConfigs = SyncApiConfigDao.getInstance().queryConfigs("typeNumber=?", new String[]{"1004"});
        if (ListUtil.isNotEmpty(syncApiConfigs)) {
            String customJson = syncApiConfigs.get(0).getCustomJson();
            if (StringUtils.isValidString(customJson)) {
                LogUtil2.printLong("customJson.....length=" + customJson.length());
                WxFacePayConfig wxFacePayConfig = JsonUtil.getInstance().fromJson(customJson, WxFacePayConfig.class);
                if (null != wxFacePayConfig) {
                    // Only appid and mch_id are logged; the key is masked.
                    LogUtil2.printLong("wxFacePayConfig...." + "appid=" + wxFacePayConfig.getAppid()
                            + "....mchid=" + wxFacePayConfig.getMch_id()
                            + "....key=******");

                    return wxFacePayConfig;
                }
            } else {
                if (null != wxApiAuthInfoCallBack) {
                    wxApiAuthInfoCallBack.errorToast(PosApplication.getInstance().getString(R.string.no_wx_facepay));
                }
            }
        } else {
            if (null != wxApiAuthInfoCallBack) {
                wxApiAuthInfoCallBack.errorToast(PosApplication.getInstance().getString(R.string.no_wx_facepay));
            }
        }

        return null;
    }

    /**
     * 获取响应主体，以gzip头开头时先解压
     *
     * @param responseBytes
     */
    private static String getRealString(byte[] responseBytes) {
        // Needs at least two bytes. Gzip data starts with 0x1f 0x8b, and getShort gives (31 << 8)
        // | 139 = 8075, which switches on decompression.
        boolean flag = false;
        byte tempData[] = new byte[2];
        tempData[0] = responseBytes[0];
        tempData[1] = responseBytes[1];
        if (getShort(tempData) == 8075) {
            flag = true;
        }
        StringBuilder stringBuffer = new StringBuilder();
        try {
            InputStream is = new ByteArrayInputStream(responseBytes);
            if (flag) {
                is = new GZIPInputStream(is);
            }
            // readLine strips line breaks, so multi-line bodies are joined with no newline between
            // them. The reader uses the platform default charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(is), 1000);
            String line = "";
            while ((line = br.readLine()) != null) {
                stringBuffer.append(line);
            }
            is.close();
        } catch (Exception e) {
            // On a read error, whatever text was already read is returned.
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }

    private static int getShort(byte data[]) {
        // The high byte is shifted as a signed value and the low byte is masked to 0..255.
        return (data[0] << 8) | (data[1] & 255);
    }

    /**
     * Fetches the plugin's rawdata, saves it in SettingsStore and writes a copy to a file. It does
     * nothing when the plugin returns no rawdata, and a failed file write is only printed.
     */
    public static void getRawData() {
        WxPayFace.getInstance().getWxpayfaceRawdata(new IWxPayfaceCallback() {
            @Override
            public void response(Map info) {
                if (info.get("rawdata") == null) {
                    return;
                }
                SettingsStore.saveRawData(info.get("rawdata").toString());
                try {
                    writeFileToSDCard(info.get("rawdata").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void writeFileToSDCard(String rawdata) throws IOException {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        // Always the same rawdata.txt at the root of external storage, so each call replaces the
        // previous copy.
        File targetFile = new File(externalStorageDirectory, "rawdata" + ".txt");
        targetFile.createNewFile();
        FileOutputStream outputStream = new FileOutputStream(targetFile);
        try {
            // getBytes uses the platform default charset. The finally block closes the stream even
            // when the write throws.
            byte[] data = rawdata.getBytes();
            outputStream.write(data, 0, data.length);
            outputStream.flush();
        } finally {
            outputStream.close();
        }

    }


    /**
     * Receives error text from the config and authinfo steps, before or instead of a payment
     * result.
     */
    public interface WxApiAuthInfoCallBack {
        void errorToast(String errorMsg);
    }
}

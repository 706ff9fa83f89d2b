/*
 * Runs an Alipay face-payment checkout on a POS device as four chained asynchronous steps.
 * startFacePay loads the merchant face-pay config, asks the Zoloz service for device meta info,
 * and sends a signed request to a remote initialize endpoint that returns a zimId and client data.
 * verifyFace then starts the face scan with those values, and submitScanPayment posts the
 * resulting bar code, with the current order and product list, to the store payment API. Results
 * go back through the FacePayCallback given to startFacePay, which is passed down each step.
 * Checkout, cashier and account state is read from GlobalState, and signParams signs the
 * initialize request with the configured key.
 */
package cn.valririo.www.alipayface;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.garravan.valririo.sync.entity.SyncApiConfig;
import cn.valririo.www.alipayface.bean.MsfAlipayFaceConfig;
import cn.valririo.www.alipayface.bean.MsfAlipayInit;
import cn.valririo.www.alipayface.bean.MsfProduct;
import cn.valririo.www.alipayface.bean.MsfResult;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config2.R;
import cn.valririo.www.database.SyncApiConfigDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.RequestHelper;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.CryptoUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.util.json.JsonUtils;
import cn.valririo.www.vo.SdkProduct;

import com.alipay.zoloz.smile2pay.service.Zoloz;
import com.alipay.zoloz.smile2pay.service.ZolozCallback;
import com.android.volley.DefaultRetryPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods; the mutable data it uses lives in GlobalState and in the callback
 * passed in.
 */
public class AlipayFaceHelper {
    /**
     * @param totalAmount
     * @param smile_mode
     * @param callback
     */
    public static void startFacePay(Context ctx, Zoloz zoloz, String totalAmount, int smile_mode, FacePayCallback callback) {
        /**
         * 获取门店配置
         */
        final MsfAlipayFaceConfig lcsAlibcFace = loadFaceConfig(ctx, callback);
        // When loadFaceConfig returns null it has already reported the reason through
        // callback.payFail, so returning here avoids a second failure message.
        if (lcsAlibcFace == null) {
            return;
        }

        // The meta info request is asynchronous and everything after it runs inside this callback,
        // so startFacePay returns before any payment outcome is known.
        zoloz.zolozGetMetaInfo(AlipayFaceParamBuilder.buildMsfParams(lcsAlibcFace), new ZolozCallback() {
            @Override
            public void response(Map response) {
                if (response == null) {
                    Log.e("MsfAlipayApiHelper", "response is null");
                    callback.payFail("抱歉未支付成功，请重新支付");
                    return;
                }
                Log.e("MsfAlipayApiHelper", "smileToPayResponse:" + response.toString());
                String code = (String) response.get("code");
                String metainfo = (String) response.get("metainfo");
                Log.e("MsfAlipayApiHelper", code + " == " + metainfo);
                // Only code "1000" with a non-null metainfo continues the flow; any other response
                // reaches the generic failure message in the else branch.
                if ("1000".equalsIgnoreCase(code) && metainfo != null) {
                    Log.i("MsfAlipayApiHelper", "metanfo is:" + metainfo);

                    /**
                     * 请求获取zimId和zimInitClientData，用于后续刷脸步骤做开始刷脸的参数
                     */
                    TreeMap<String, Object> params = new TreeMap<>();

                    // A TreeMap keeps the keys in ascending order for signParams; sign is put only
                    // after the digest is computed, and signParams also skips a sign key, so it
                    // does not feed into its own value.
                    params.put("zimmetainfo", metainfo);
                    params.put("device_id", lcsAlibcFace.getDevice_id());
                    params.put("store_id", lcsAlibcFace.getStore_id());
                    params.put("device_type", lcsAlibcFace.getDevice_type());
                    String paramSign = signParams(params, lcsAlibcFace.getKey());
                    params.put("sign", paramSign);

                    // Volley policy with a 15000 ms timeout, zero retries and a zero backoff
                    // multiplier, so a slow initialize call fails once after 15 seconds instead of
                    // being resent.
                    DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(15000, 0, 0);
                    HashMap<String, String> headerMap = new HashMap<>(1);
                    headerMap.put("Content-Type", "application/json; charset=utf-8");
                    String url = "https://pay.umxnt.com/api/self/smilepay_initialize";
                    RequestHelper.sendWithHeaders(url, headerMap, PosApplication.getInstance(), params, null, Integer.valueOf(222), retryPolicy, new ApiCallback() {
                        @Override
                        public void success(ApiRespondData resp) {
                            LogUtil2.printLong("jcs--->success response " + resp.getRaw());
                            MsfAlipayInit msfAlipayInit = JsonUtils.parseObject(resp.getRaw(), MsfAlipayInit.class);
                            // return_code must equal "SUCCESS" exactly (case-sensitive, unlike the
                            // Zoloz code checks); its result field is itself a JSON string, parsed
                            // a second time into MsfResult to get the zimId and zimInitClientData.
                            if (msfAlipayInit != null && "SUCCESS".equals(msfAlipayInit.getReturn_code())) {
                                LogUtil2.printLong("jcs--->msfAlipayInit result = " + msfAlipayInit.getResult());
                                MsfResult msfResult = JsonUtil.getInstance().fromJson(msfAlipayInit.getResult(), MsfResult.class);
                                verifyFace(totalAmount, zoloz, callback, msfResult.getZimId(), msfResult.getZimInitClientData(), smile_mode);
                            } else {
                                // When the body could not be parsed, the raw body is the failure
                                // text; a parsed reply uses its return_msg instead.
                                String msg = resp.getRaw();
                                if (msfAlipayInit != null) {
                                    msg = msfAlipayInit.getReturn_msg();
                                }
                                callback.payFail(msg);
                            }
                        }

                        @Override
                        public void error(ApiRespondData resp) {
                            // Prefers the aggregated error message, then the raw body, and
                            // otherwise sends an empty string, so payFail is still called.
                            String msg = "";
                            if (resp.getAllErrorMessage() != null) {
                                msg = resp.getAllErrorMessage();
                            } else if (resp.getRaw() != null) {
                                msg = resp.getRaw();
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
     * 开始刷脸
     *
     * @param totalAmount   支付金额
     * @param zimId         刷脸的zimId
     * @param zimInitResp   初始化返回的zimInitClientData
     * @param smile_mode
     */
    private static void verifyFace(String totalAmount, Zoloz zoloz, FacePayCallback callback,
                                   String zimId, String zimInitResp, int smile_mode) {

        // The init client data from the initialize step and the caller's smile_mode go to Zoloz
        // under these keys, alongside the zimId.
        Map params = new HashMap();
        params.put("zim.init.resp", zimInitResp);
        params.put("smile_mode", smile_mode);
        zoloz.zolozVerify(zimId, params, new ZolozCallback() {
            @Override
            public void response(Map smileToPayResponse) {
                if (smileToPayResponse == null) {
                    callback.payFail("抱歉未支付成功，请重新支付" + "smileToPayResponse== null");
                    return;
                }
                String code = (String) smileToPayResponse.get("code");
                String ftoken = (String) smileToPayResponse.get("ftoken");
                String subCode = (String) smileToPayResponse.get("subCode");
                String msg = (String) smileToPayResponse.get("msg");
                String result = (String) smileToPayResponse.get("result");
                // Success needs code "1000" and a non-null ftoken; the ftoken itself is not used
                // further, because the payment code comes from the result JSON.
                if ("1000".equalsIgnoreCase(code) && ftoken != null) {

                    // result is a JSON string whose barCode field becomes the customer payment
                    // code for the store payment API; optString returns an empty string when
                    // barCode is absent, which leads to the failure branch.
                    if (StringUtils.isValidString(result)) {
                        JSONObject res = null;
                        try {
                            res = new JSONObject(result);
                            String barCode = res.optString("barCode");
                            LogUtil2.printLong("jcs----> barCode = " + barCode);
                            if (StringUtils.isValidString(barCode)) {
                                submitScanPayment(callback, barCode, totalAmount);
                            } else {
                                callback.payFail("barCode == " + barCode);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        callback.payFail("result == " + result);
                    }

                } else if ("1003".equalsIgnoreCase(code)) {
                    // Codes 1003 and 1005 give the same exited message, and 1004 gives a timeout
                    // message.
                    callback.payFail("已退出刷脸支付");
                } else if ("1004".equalsIgnoreCase(code)) {
                    callback.payFail("操作超时");
                } else if ("1005".equalsIgnoreCase(code)) {
                    callback.payFail("已退出刷脸支付");
                } else {
                    // For any other code, a non-empty subCode is appended in parentheses, e.g.
                    // subCode "X" gives the message ending in "(X)"; otherwise the plain retry
                    // message is sent.
                    String msgg = "";
                    //通过subCode判断支付宝具体报错提示
                    if(!TextUtils.isEmpty(subCode)){
                        msgg = "抱歉未支付成功，请重新支付(" + subCode + ")";
                    }else{
                        msgg = "抱歉未支付成功，请重新支付";
                    }
                    callback.payFail(msgg);
                }
            }
        });
    }

    /**
     * 提交付款码到收银后台
     *
     * @param callback
     * @param inputcode
     */
    private static void submitScanPayment(FacePayCallback callback, String inputcode, String payStr) {
        // The payment path is joined onto the configured store API base URL.
        String processUrl = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/UnifiedPayment/PosScanClient");
        Map<String, Object> params = new HashMap<>();
        // The checkout's external order number serves as the payment id; payStr is the totalAmount
        // string passed unchanged from startFacePay, and paySuccess reports the same value.
        params.put("paymentId", GlobalState.checkoutContext.externalOrderNo);//支付流水号
        params.put("totalAmount", payStr);//整单金额
        params.put("paymethod", "pospalopenpay_mashang.当面付刷脸.facepay");//支付方式
        params.put("businessType", "");
        params.put("paymethodCode", -325);
        params.put("code", inputcode);//付款码
        params.put("extraData", "");
        // cashierNumber is sent only when cashier data and a logged-in cashier both exist;
        // otherwise the key is left out.
        if (GlobalState.cashierData != null && GlobalState.cashierData.getLoginCashier() != null) {
            params.put("cashierNumber", GlobalState.cashierData.getLoginCashier().getJobNumber());
        }

        // Each product in the current sale is copied into an MsfProduct, with barcode and name
        // from its SdkProduct and quantity and amount from the Product, keeping the sale's order.
        List<MsfProduct> msfProducts2 = new ArrayList<>();
        for (Product product : GlobalState.checkoutContext.sellingData.resultPlus) {
            SdkProduct sdkProduct = product.getSdkProduct();
            MsfProduct msfProduct = new MsfProduct();
            msfProduct.setBarcode(sdkProduct.getBarcode());
            msfProduct.setName(sdkProduct.getName());
            msfProduct.setQuantity(product.getQty());
            msfProduct.setPrice(product.getAmount());
            msfProducts2.add(msfProduct);
        }
        params.put("products", msfProducts2);
        params.put("account", GlobalState.valririoAccount.getAccount());

        // Uses the app's long retry policy rather than the 15-second no-retry policy of the
        // initialize call.
        RequestHelper.sendWithHeaders(processUrl, null, PosApplication.getInstance(), params, null, Integer.valueOf(100000), ApiRequest.createLongRetryPolicy(), new ApiCallback() {
            @Override
            public void success(ApiRespondData resp) {
                LogUtil2.printLong("jcs--->success response " + resp.getRaw());
                // isSuccess separates a business-level failure, handled below, from a transport
                // error, which goes to error().
                if (resp.isSuccess()) {
                    try {
                        JSONObject jo = new JSONObject(resp.getRaw());
                        // The result field holds a JSON string, parsed again to read
                        // externalOrderNo; if either key is missing, getString throws and the
                        // exception message goes to payFail.
                        String result = jo.getString("result");
                        JSONObject resultJson = new JSONObject(result);
                        String externalOrderNo = resultJson.getString("externalOrderNo");
                        callback.paySuccess(payStr, "pospalopenpay_mashang.当面付刷脸.facepay", "支付宝刷脸", externalOrderNo);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        String result = e1.getMessage();
                        callback.payFail(result);
                    }
                } else {
                    // The first server message becomes the failure text; with no messages, a fixed
                    // fallback text is used.
                    String[] msgs = resp.getMessages();
                    LogUtil2.logError("lucky", " error message : " + msgs);
                    if (msgs != null && msgs.length > 0) {
                        callback.payFail(msgs[0]);
                    } else {
                        callback.payFail("支付失败！！");
                    }
                }
            }

            @Override
            public void error(ApiRespondData resp) {
                // Picks the message the same way as the initialize request's error handler.
                String msg = "";
                if (resp.getAllErrorMessage() != null) {
                    msg = resp.getAllErrorMessage();
                } else if (resp.getRaw() != null) {
                    msg = resp.getRaw();
                }
                callback.payFail(msg);
            }
        });
    }

    /**
     * 参数签名
     */
    public static String signParams(TreeMap<String, Object> params, String key) {
        // Builds "key=value&" pairs in the TreeMap's ascending key order, appends "key=" plus the
        // secret, and digests the whole string; e.g. {device_id=d1, store_id=s1, zimmetainfo=m}
        // with key k gives "device_id=d1&store_id=s1&zimmetainfo=m&key=k" before digesting.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            String string_key = param.getKey();
            // Each value is cast to String, so callers must put only String or null values in the
            // map.
            String string_val = (String) param.getValue();
            // Null or empty values and entries named sign or key are skipped, so they never change
            // the digest.
            if (string_val != null && !"".equals(string_val) && !"sign".equals(string_key) && !"key".equals(string_key)) {
                sb.append(string_key + "=" + string_val + "&");
            }
        }
        LogUtil2.printLong("jcs--->请求参数是:" + sb.toString());
        sb.append("key=" + key);
        String string_all = sb.toString();
        String sha256 = CryptoUtil.digest(string_all);
        LogUtil2.printLong("jcs--->签名后的字符串:" + sha256);
        return sha256;
    }


    /**
     * 从后台加载蚂上富参数
     * 测试账号特殊处理
     *
     * @param callback
     * @return
     */
    public static MsfAlipayFaceConfig loadFaceConfig(Context context, FacePayCallback callback) {
        // The test account skips the database and returns a fixed config, so the flow can run
        // without a synced config row.
        if(isTestAccount()){
            LogUtil2.printLong("isTestAccount=true");
            MsfAlipayFaceConfig config = new MsfAlipayFaceConfig();
            config.setMerchantId("MERCHANT_ID_PLACEHOLDER");
            config.setStore_id("STORE_ID_PLACEHOLDER");
            config.setDevice_id("DEVICE_ID_PLACEHOLDER");
            config.setDevice_type("valririo");
            config.setKey("KEY_PLACEHOLDER");
            return config;
        }
        // Only the first config row with this type number is used; its customJson holds the
        // face-pay settings.
        List<SyncApiConfig> configs = SyncApiConfigDao.getInstance().queryConfigs("typeNumber=?", new String[]{"10062"});
        if (ListUtil.isNotEmpty(configs)) {
            String customJson = configs.get(0).getCustomJson();
            if (StringUtils.isValidString(customJson)) {
                LogUtil2.printLong("customJson.....");
                MsfAlipayFaceConfig lcsAlibcFace = JsonUtil.getInstance().fromJson(customJson, MsfAlipayFaceConfig.class);

                // Merchant, device and store ids are all required; a missing one reports the
                // configuration-error string, while a missing row or empty JSON reports the
                // not-configured string.
                if (lcsAlibcFace == null || lcsAlibcFace.getMerchantId() == null || lcsAlibcFace.getDevice_id() == null || lcsAlibcFace.getStore_id() == null) {
                    callback.payFail(context.getString(R.string.no_msf_alipay_facepay_error));
                } else {
                    return lcsAlibcFace;
                }
            } else {
                callback.payFail(context.getString(R.string.no_msf_alipay_facepay));

            }
        } else {
            callback.payFail(context.getString(R.string.no_msf_alipay_facepay));
        }
        // Null is returned only after payFail has been called, which startFacePay relies on.
        return null;
    }

    /**
     * 测试账号
     * @return
     */
    public static boolean isTestAccount() {
        // A null account is never the test account, and the account name is compared ignoring
        // case.
        if(GlobalState.valririoAccount != null && "demouser01".equalsIgnoreCase(GlobalState.valririoAccount.getAccount())){
            LogUtil2.printLong("isTestAccount=true");
            return true;
        }
        return false;
    }
}

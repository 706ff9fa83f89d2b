/*
 * Chooses and starts a face-payment flow for one checkout and reports the outcome through a
 * FacePayCallback. One static Zoloz client is created lazily by startPay, or ahead of time by
 * initZoloz, and handed to whichever helper the pay type selects. uninstallZoloz releases that
 * client. On two of the four routes, a successful payment is first reported to the store API
 * through pushExternalOrder and only then forwarded to the caller. hasAlipayFaceConfig is a
 * separate check that only reads the locally synced configuration table.
 */
package cn.valririo.www.alipayface;

import android.content.Context;

import cn.garravan.valririo.sync.entity.SyncApiConfig;
import cn.valririo.www.alipayface.bean.AlipayFaceConfig;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.SyncApiConfigDao;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.request.RequestHelper;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;

import com.alipay.zoloz.smile2pay.service.Zoloz;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人脸支付管理类
 * 根据不同的通道执行不同的支付
 */

public class FaceAlipayPay {

    /**
     * Shared by every startPay call and created on first use. It is the instance each payment
     * helper receives.
     */
    private static Zoloz zolozClient;

    /**
     * Left at the default 0, and startPay has no branch for it. A pay type of 0 therefore ends on
     * the final, official route unless the account is a test account.
     */
    public static int payTypeUnknown;

    /**
     * 鸿智付支付宝刷脸通道
     */
    public static int payTypeFaceToFace = 1;

    /**
     * 当面付刷脸通道
     */
    public static int payTypeNone = 2;

    /**
     * 第三方通道
     */
    public static int payTypeThirdParty = 3;

    /**
     * 初始化zoloz实例
     *
     * @param context
     */
    public static void initZoloz(Context context) {
        // Replaces any client already held. startPay calls this only when no client exists yet.
        zolozClient = Zoloz.getInstance(context);
    }

    /**
     * 关闭支付宝认证服务
     */
    public static void uninstallZoloz() {
        // Does nothing when initZoloz was never called.
        if (zolozClient != null) {
            zolozClient.zolozUninstall();
        }
    }

    /**
     * 开始人脸支付，根据通道类型选择支付方式
     *
     * @param context
     * @param payType
     * @param totalAmount
     * @param smilePayMode
     */
    public static void startPay(final Context context, int payType, final String totalAmount, int smilePayMode,
                                final FacePayCallback callback) {
        // Lazy creation lets callers skip initZoloz. If the instance is still null afterwards, the
        // method returns without calling the callback at all.
        if (zolozClient == null) {
            initZoloz(context);
        }

        if (zolozClient != null) {
            // Routing order matters. Pay type 1 goes to the Hzf helper before the test-account
            // check is made. For every other value, a test account forces the AlipayFaceHelper
            // route, so pay type 3 and unknown types reach their own helpers only for non-test
            // accounts. Example: payType 3 with isTestAccount() true ends in
            // AlipayFaceHelper.startFacePay.
            if (payType == payTypeFaceToFace) {
                //鸿智付通道
                LogUtil2.printLong("jcs--->走鸿智付支付宝刷脸通道");
                // Wraps the caller's callback so that the success path can notify the store API
                // first. Failures pass through unchanged.
                HzfAlipayFaceApiHelper.startZolozPay(context, zolozClient, totalAmount, smilePayMode, new FacePayCallback() {
                    @Override
                    public void payFail(String content) {
                        callback.payFail(content);
                    }

                    @Override
                    public void paySuccess(String amount, String payMethod, String payTypeName, String externalOrderNo) {
                        //推送外部订单
                        pushExternalOrder(context, payMethod, amount, externalOrderNo);
                        // Success is forwarded whatever the outcome of the push, whose response is
                        // only logged.
                        callback.paySuccess(amount, payMethod, payTypeName, externalOrderNo);
                    }
                });
            } else {
                if (payType == payTypeNone || AlipayFaceHelper.isTestAccount()) {
                    //当面付通道
                    LogUtil2.printLong("jcs--->当面付刷脸通道");
                    // This route and the third-party route forward success without pushing an
                    // external order.
                    AlipayFaceHelper.startFacePay(context, zolozClient, totalAmount, smilePayMode, new FacePayCallback() {
                        @Override
                        public void payFail(String content) {
                            callback.payFail(content);
                        }

                        @Override
                        public void paySuccess(String amount, String payMethod, String payTypeName, String externalOrderNo) {
                            callback.paySuccess(amount, payMethod, payTypeName, externalOrderNo);
                        }
                    });
                } else {

                    if (payType == payTypeThirdParty) {
                        //第三方通道
                        KxAlipayApiHelper.startFacePay(context, zolozClient, totalAmount, smilePayMode, new FacePayCallback() {
                            @Override
                            public void payFail(String content) {
                                callback.payFail(content);
                            }

                            @Override
                            public void paySuccess(String amount, String payMethod, String payTypeName, String externalOrderNo) {
                                callback.paySuccess(amount, payMethod, payTypeName, externalOrderNo);
                            }
                        });
                    } else {
                        //走官方的支付宝接口
                        LogUtil2.printLong("jcs--->走官方支付刷脸通道");
                        AlipayFaceHelper2.startSmileToPay(context, zolozClient, totalAmount, smilePayMode, new FacePayCallback() {
                            @Override
                            public void payFail(String content) {
                                callback.payFail(content);
                            }

                            @Override
                            public void paySuccess(String amount, String payMethod, String payTypeName, String externalOrderNo) {
                                //推送外部订单
                                pushExternalOrder(context, payMethod, amount, externalOrderNo);
                                callback.paySuccess(amount, payMethod, payTypeName, externalOrderNo);
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * 支付成功后推送外部订单
     *
     * @param context
     * @param totalAmount
     * @param externalOrderNo
     */
    public static void pushExternalOrder(Context context, String payMethod, final String totalAmount,
                                         final String externalOrderNo) {
        // Reports a finished provider payment to the store API. The provider's order number goes
        // out as externalOrderNo and the checkout's own number as localOrderNo, and the payment
        // time is taken at the moment of sending.
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/UnifiedPayment/pushexternalorder");
        // Copies the shared extras so that the per-order fields added below do not end up in
        // ApiUrlConfig.extras itself.
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("account", GlobalState.valririoAccount.getAccount());
        params.put("externalOrderNo", externalOrderNo);
        params.put("localOrderNo", GlobalState.checkoutContext.externalOrderNo);
        params.put("totalAmount", totalAmount);
        params.put("paymethod", payMethod);
        params.put("payDatetime", DateUtils.getNowDateTimeString());
        LogUtil2.printLong("pushExternalorder...externalOrderNo=" + externalOrderNo + ",localOrderNo=" + GlobalState.checkoutContext.externalOrderNo);
        // Both outcomes are only logged. Nothing is retried or reported back, so a failed push
        // does not change what the caller is told.
        RequestHelper.send(url, context, params, null, Integer.valueOf(111), new ApiCallback() {
            @Override
            public void success(ApiRespondData respondData) {
                LogUtil2.printLong("pushExternalorder....response=" + respondData.getRaw());
            }

            @Override
            public void error(ApiRespondData respondData) {
                LogUtil2.printLong("pushExternalorder....response=" + respondData.getRaw());
            }
        });
    }

    /**
     * 判断本地是否已经有人脸支付支付宝相关的配置
     *
     * @return
     */

    public static boolean hasAlipayFaceConfig() {

        // Looks only at rows whose typeNumber is "1006". The Hzf route reads its settings from
        // typeNumber "10061" in HzfAlipayFaceApiHelper.loadFaceConfig instead.
        String errType = "1006";

        List<SyncApiConfig> apiConfigs = SyncApiConfigDao.getInstance().queryConfigs("typeNumber=?", new String[]{errType});
        // Only the first matching row is used. True means its custom JSON passes
        // StringUtils.isValidString and parses into an AlipayFaceConfig; none of the fields inside
        // are checked.
        if (ListUtil.isNotEmpty(apiConfigs)) {
            String configOnline = apiConfigs.get(0).getCustomJson();
            if (StringUtils.isValidString(configOnline)) {
                LogUtil2.printLong("customJson....." + configOnline);
                AlipayFaceConfig faceConfig = JsonUtil.getInstance().fromJson(configOnline, AlipayFaceConfig.class);
                if (faceConfig != null) {
                    return true;
                }
            }
        }

        return false;

    }


}

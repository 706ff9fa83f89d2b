/*
 * Builds and queues the network calls of the online payment flow, and turns checkout choices into
 * payment records. Each request method copies the shared extras map, adds its own fields, sets a
 * retry policy and adds an ApiRequest to the application request queue; results come back
 * asynchronously under the given tag, and nothing is returned. The endpoints cover creating a QR
 * code or pre-pay, posting a scanned code, waiting for or querying the outcome, cancelling, and
 * recharging a customer. Helpers map a payment method name to a ticket payment, build per-item
 * product lists, pick out the cash amount from split payments, and test card numbers and payment
 * method sources. Several helpers read checkout state from GlobalState and settings from
 * AppSettings.
 */
package cn.valririo.www.customer;

import android.text.TextUtils;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.AliPayProductItem;
import cn.valririo.www.mo.CommissionRuleSourceType;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SaleGuiderType;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkSchemeCommission;
import cn.valririo.www.service.clientdisplay.FileLogger;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.PayCancelData;
import cn.valririo.www.vo.PayQrCodeData;
import cn.valririo.www.vo.PayQrCodeDataNew;
import cn.valririo.www.vo.PosScanClientRespone;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketPayment;

import com.android.volley.RetryPolicy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在线支付服务处理类
 */
public class OnlinePaymentService {

    /**
     * 生成云上二维码
     *
     * @param ticketUid 订单uid
     * @param totalAmount 订单金额
     * @param paymethods 支付方式列表
     * @param tag request tag
     */
    public static void requestQrCodePayment(long ticketUid, BigDecimal totalAmount, List<String> paymethods, List<AliPayProductItem> products, String tag) {
        LogUtil2.printLong("getCustomerPayQrCode paymethods = " + paymethods);
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/QrCodePayment/Generate");

        // Copying extras keeps the keys for this call out of the shared map.
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("ticketUid", ticketUid);
        params.put("totalAmount", totalAmount);
        params.put("paymethods", paymethods);
        // The description is fixed text, the same text that requestPrePay sends.
        params.put("description", "自助点餐");
        // The products key is sent only for a non-empty list, so a null from
        // buildAliPayItemsIfAliPay leaves the key out entirely.
        if (ListUtil.isNotEmpty(products)) {
            params.put("products", products);
        }

        ApiRequest<PayQrCodeData> myApiRequest = new ApiRequest<>(url, params, PayQrCodeData.class, tag);
        myApiRequest.setRetryPolicy(ApiRequest.createNoRetryPolicy30s());
        PosApplication.getRequestQueue().add(myApiRequest);
    }

    /**
     * 等待在线支付结果
     *
     * @param localOrderNo 用于监听的订单号
     * @param tag request tag
     */
    public static void waitOnlinePayStatus(String localOrderNo, String tag) {
        LogUtil2.printLong("waitOnlinePayStatus localOrderNo = " + localOrderNo);
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/QrCodePayment/WaitForUserPaying");

        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("localOrderNo", localOrderNo);

        // The response is parsed into ExternalPayment, the same type waitForUserPaying uses, but
        // this call goes to the QrCodePayment path with the 10-second policy.
        ApiRequest<ExternalPayment> myApiRequest = new ApiRequest<>(url, params, ExternalPayment.class, tag);
        myApiRequest.setRetryPolicy(ApiRequest.createNoRetryPolicy10s());
        PosApplication.getRequestQueue().add(myApiRequest);
    }

    /**
     * 生成云上二维码
     *
     * @param paymentId 支付订单id
     * @param totalAmount 订单金额
     * @param paymethods 支付方式列表
     * @param tag request tag
     */
    public static void requestClientScanPayment(long paymentId, BigDecimal totalAmount, List<String> paymethods, String tag) {
        LogUtil2.printLong("getCustomerPayQrCode paymethods = " + paymethods);
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "/pos/v1/UnifiedPayment/clientscanpos");

        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("totalAmount", totalAmount);
        // paymentId is sent as a string here and in requestPosScanPayment, but as a number in
        // requestPrePay.
        params.put("paymentId", String.valueOf(paymentId));
        params.put("paymethods", paymethods);
        // remark carries the serial number that KeyboardUtil returns.
        params.put("remark", KeyboardUtil.getSerialNumber());
        // cashierNumber is added only when cashier data and a logged-in cashier both exist;
        // otherwise the key is absent.
        if (GlobalState.cashierData != null && GlobalState.cashierData.getLoginCashier() != null) {
            params.put("cashierNumber", GlobalState.cashierData.getLoginCashier().getJobNumber());
        }

        ApiRequest<PayQrCodeData> myApiRequest = new ApiRequest<>(url, params, PayQrCodeData.class, tag);
        myApiRequest.setRetryPolicy(ApiRequest.createNoRetryPolicy30s());
        PosApplication.getRequestQueue().add(myApiRequest);
        // The full parameter map, extras included, is written to the file log after the request is
        // queued.
        FileLogger.getInstance().log("在线支付clientscanpos：" + JsonUtil.getInstance().toJson(params));
    }

    /**
     * Sends a payment code with the amount and a single payment method to the posscanclient
     * endpoint; unlike most calls here, the caller supplies the retry policy.
     */
    public static void requestPosScanPayment(long paymentId, BigDecimal totalAmount, String paymethod, String code, String tag, RetryPolicy retryPolicy) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "/pos/v1/UnifiedPayment/posscanclient");

        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("totalAmount", totalAmount);
        params.put("paymentId", String.valueOf(paymentId));
        params.put("paymethod", paymethod);
        params.put("code", code);
        params.put("remark", KeyboardUtil.getSerialNumber());
        if (GlobalState.cashierData != null && GlobalState.cashierData.getLoginCashier() != null) {
            params.put("cashierNumber", GlobalState.cashierData.getLoginCashier().getJobNumber());
        }

        ApiRequest<PosScanClientRespone> myApiRequest = new ApiRequest<>(url, params, PosScanClientRespone.class, tag);
        myApiRequest.setRetryPolicy(retryPolicy);
        PosApplication.getRequestQueue().add(myApiRequest);
        // 付款码不写入日志
        Map<String, Object> logParams = new HashMap<>(params);
        logParams.remove("code");
        FileLogger.getInstance().log("在线支付posscanclient：" + JsonUtil.getInstance().toJson(logParams));
    }

    /**
     * 等待在线支付结果
     *
     * @param localOrderNo 用于监听的订单号
     * @param tag request tag
     */
    public static void waitForUserPaying(String localOrderNo, String tag, RetryPolicy retryPolicy) {
        LogUtil2.printLong("waitForUserPayingStatus localOrderNo = " + localOrderNo);
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "/pos/v1/UnifiedPayment/WaitForUserPaying");

        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("localOrderNo", localOrderNo);

        // Same wait call as waitOnlinePayStatus but on the UnifiedPayment path, with the retry
        // policy left to the caller.
        ApiRequest<ExternalPayment> myApiRequest = new ApiRequest<>(url, params, ExternalPayment.class, tag);
        myApiRequest.setRetryPolicy(retryPolicy);
        PosApplication.getRequestQueue().add(myApiRequest);
    }

    /**
     * 取消微信支付宝支付
     */
    public static void cancelUnifiedPayment(String localOrderNo, String paymentId, String tag) {
        LogUtil2.printLong("waitForUserPayingStatus localOrderNo = " + localOrderNo);
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "/pos/v1/UnifiedPayment/cancel");

        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        // Either identifier may be blank, and each is added only if non-blank, so the request can
        // carry one, both or neither.
        if (!StringUtils.isBlank(localOrderNo)) {
            params.put("localOrderNo", localOrderNo);
        }
        if (!StringUtils.isBlank(paymentId)) {
            params.put("paymentId", paymentId);
        }

        ApiRequest<PayCancelData> myApiRequest = new ApiRequest<>(url, params, PayCancelData.class, tag);
        // The cancel call uses the moderate retry policy, while cancelOnlinePayment and
        // cancelPaymentByOrder use the long one.
        myApiRequest.setRetryPolicy(ApiRequest.createModerateRetryPolicy());
        PosApplication.getRequestQueue().add(myApiRequest);
    }

    /**
     * Uses the same UnifiedPayment cancel path as cancelUnifiedPayment but is keyed by paymentId
     * and businessType, which are put even when null; the tag is suffixed with onlinePayCancel, so
     * the response arrives under that suffixed tag.
     */
    public static void cancelOnlinePayment(String paymentId, String businessType, String tag) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.storeApiUrl, "pos/v1/UnifiedPayment/cancel");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("paymentId", paymentId);
        params.put("businessType", businessType);

        ApiRequest<SdkOnlinePayCancelResult> myApiRequest = new ApiRequest<>(url, params, SdkOnlinePayCancelResult.class, tag + "onlinePayCancel");
        myApiRequest.setRetryPolicy(ApiRequest.createLongRetryPolicy());
        PosApplication.getRequestQueue().add(myApiRequest);
    }

    /**
     * 按订单号取消某个支付方式的支付流水
     */
    public static void cancelPaymentByOrder(String localOrderNo, Long paymentId, Integer paymethodCode, String tag) {
        // Uses the separate payUrl base, as do queryPaymentStatus, requestPrePay and
        // RefundService.refundByOrder.
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.payUrl, "/payment/cancel");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("localOrderNo", localOrderNo);
        params.put("paymentId", paymentId);
        params.put("paymethodCode", paymethodCode);

        // The response is parsed as SdkOnlinePayResult, and the tag gets the same onlinePayCancel
        // suffix as in cancelOnlinePayment.
        ApiRequest<SdkOnlinePayResult> myApiRequest = new ApiRequest<>(url, params, SdkOnlinePayResult.class, tag + "onlinePayCancel");
        myApiRequest.setRetryPolicy(ApiRequest.createLongRetryPolicy());
        PosApplication.getRequestQueue().add(myApiRequest);
    }

    /**
     * 查询支付订单状态
     */
    public static void queryPaymentStatus(String localOrderNo, String tag) {
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.payUrl, "/payment/query");
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("localOrderNo", localOrderNo);

        ApiRequest<SdkOnlinePayResult> myApiRequest = new ApiRequest<>(url, params, SdkOnlinePayResult.class, tag);
        // Status queries use the persistent retry policy rather than the long policy of the cancel
        // calls.
        myApiRequest.setRetryPolicy(ApiRequest.createPersistentRetryPolicy());
        PosApplication.getRequestQueue().add(myApiRequest);
    }

    /**
     * 生成云上二维码
     *
     * @param paymentId 支付订单id
     * @param totalAmount 订单金额
     * @param paymethodCode 支付方式编码
     * @param tag request tag
     */
    public static void requestPrePay(long paymentId, BigDecimal totalAmount, int paymethodCode, List<AliPayProductItem> products, String tag) {
        LogUtil2.printLong("getCustomerPayQrCode paymethodCode = " + paymethodCode);
        String url = ApiUrlConfig.joinPath(ApiUrlConfig.payUrl, "/payment/prePay");

        // Takes one payment method code instead of a list of method names, and returns
        // PayQrCodeDataNew rather than PayQrCodeData.
        Map<String, Object> params = new HashMap<>(ApiUrlConfig.extras);
        params.put("paymentId", paymentId);
        params.put("totalAmount", totalAmount);
        params.put("paymethodCode", paymethodCode);
        params.put("description", "自助点餐");
        if (ListUtil.isNotEmpty(products)) {
            params.put("products", products);
        }

        ApiRequest<PayQrCodeDataNew> myApiRequest = new ApiRequest<>(url, params, PayQrCodeDataNew.class, tag);
        // The short retry policy is also what RefundService.refundByOrder uses on this pay
        // service.
        myApiRequest.setRetryPolicy(ApiRequest.createShortRetryPolicy());
        PosApplication.getRequestQueue().add(myApiRequest);
    }

    /**
     * Maps a payment method display name to a ticket payment that carries the current checkout
     * amount. The first five names must match exactly, and the next three are matched by substring
     * in the order shown, so the first branch that matches wins. Two of the exact names share
     * clientScanAliPay with different codes, and two others share clientScanWxPay. Anything else
     * is looked up among the online pay methods.
     */
    public static SdkTicketPayment buildTicketPayment(String payMethodName) {
        SdkTicketPayment payment = new SdkTicketPayment();
        payment.setAmount(GlobalState.checkoutContext.sellingData.amount);
        // payMethodName must be non-null, because equals and contains are called on it directly.
        if (payMethodName.equals("支付宝")) {
            payment.setPayMethod("clientScanAliPay");
            payment.setPayMethodCode(SdkCustomerPayMethod.CODE_ALIPAY_SCAN);
        } else if (payMethodName.equals("alipayInStore")) {
            payment.setPayMethod("clientScanAliPay");
            payment.setPayMethodCode(SdkCustomerPayMethod.CODE_ALIPAY);
        } else if (payMethodName.equals("wxpayInStore")) {
            payment.setPayMethod("clientScanWxPay");
            payment.setPayMethodCode(SdkCustomerPayMethod.CODE_WXPAY);
        } else if (payMethodName.equals("微信")) {
            payment.setPayMethod("clientScanWxPay");
            payment.setPayMethodCode(SdkCustomerPayMethod.CODE_WXPAY_SCAN);
        } else if (payMethodName.equals("京东")) {
            payment.setPayMethod("clientScanJdPay");
            payment.setPayMethodCode(SdkCustomerPayMethod.CODE_JDPAY_SCAN);
        } else if (payMethodName.contains("储值卡")) {
            payment.setPayMethod("储值卡");
            payment.setPayMethodCode(SdkCustomerPayMethod.CODE_CUSTOMER);
        } else if (payMethodName.contains("支付宝刷脸")) {
            payment.setPayMethod("支付宝刷脸");
            payment.setPayMethodCode(SdkCustomerPayMethod.CODE_ALIPAY_BRUSH_FACE);
        } else if (payMethodName.contains("厦门市民卡")) {
            payment.setPayMethod("厦门市民卡");
            payment.setPayMethodCode(SdkCustomerPayMethod.CODE_XMSMK);
        } else {
            // Only names that match no fixed branch reach the online method lookup.
            SdkTicketPayment ctp = findCustomerPayMethodPayment(payMethodName);
            if (ctp != null) {
                // The found payment replaces the one built above; it also has its name set, which
                // no other branch does.
                payment = ctp;
            } else {
                payment.setPayMethod(payMethodName);
                // An unknown name is kept as the method with code 0.
                payment.setPayMethodCode(0);
            }
        }
        return payment;
    }

    /**
     * 从在线支付方式查询是否有name对应的支付方式
     *
     * @param name 支付方式
     */
    public static SdkTicketPayment findCustomerPayMethodPayment(String name) {
        // A null or empty name returns null at once; otherwise the first online method whose name
        // matches exactly is used, and later duplicates are ignored.
        if (!TextUtils.isEmpty(name)) {
            for (SdkCustomerPayMethod cpm : GlobalState.onlinePayMethods) {
                if (name.equals(cpm.getName())) {
                    SdkTicketPayment ctp = new SdkTicketPayment();
                    ctp.setName(name);
                    ctp.setPayMethod(cpm.getApiName());
                    ctp.setPayMethodCode(cpm.getCode());
                    // Like buildTicketPayment, this reads GlobalState.checkoutContext, which must
                    // be set when either is called.
                    ctp.setAmount(GlobalState.checkoutContext.sellingData.amount);
                    return ctp;
                }
            }
        }
        return null;
    }

    public static List<AliPayProductItem> buildAliPayItemsIfAliPay(List<String> paymethods, List<Product> products) {
        // Items are built only when the list contains clientScanAliPay; paymethods itself must not
        // be null.
        if (paymethods.contains("clientScanAliPay")) {
            return buildAliPayProductItems(products);
        }
        return null;
    }

    public static List<AliPayProductItem> buildAliPayItemsByCode(int paymethodCode, List<Product> products) {
        // Code 15 is the only code that gets product items; any other code returns null.
        if (paymethodCode == 15) {
            return buildAliPayProductItems(products);
        }
        return null;
    }

    public static List<AliPayProductItem> buildAliPayProductItems(List<Product> products) {
        if (ListUtil.isNotEmpty(products)) {
            List<AliPayProductItem> items = new ArrayList<>(products.size());
            AliPayProductItem item;
            for (Product p : products) {
                item = new AliPayProductItem();
                SdkProduct sdkProduct = p.getSdkProduct();
                item.setBarcode(sdkProduct.getBarcode());
                item.setName(sdkProduct.getName());
                item.setQuantity(p.getQty());
                // 单价
                if (p.getQty().compareTo(BigDecimal.ZERO) > 0) {
                    item.setPrice(p.getAmount().divide(p.getQty(), 2, RoundingMode.HALF_UP));
                } else {
                    item.setPrice(sdkProduct.getSellPrice());
                }
                items.add(item);
            }
            return items;
        }
        // Returns null rather than an empty list for a null or empty input, which makes the
        // request builders skip the products key.
        return null;
    }

    /**
     * 从支付方式列表中获取现金金额
     *
     * @param payments 多种支付方式
     */
    public static BigDecimal getCashAmount(List<CashierTicketPayment> payments) {
        BigDecimal cashAmount = BigDecimal.ZERO;
        if (ListUtil.isNotEmpty(payments)) {
            for (CashierTicketPayment ctp : payments) {
                // 查找现金支付
                if (ctp.getSdkCustomerPayMethod().getCode() == SdkCustomerPayMethod.CODE_CASH) {
                    cashAmount = ctp.getAmount();
                    break;
                }
            }
        }
        return cashAmount;
    }

    /**
     * 判断卡号长度是否为16~24位且以25~30开头
     *
     * @param cardNumber 卡号
     */
    public static boolean isBankCardNo(String cardNumber) {
        if (TextUtils.isEmpty(cardNumber)) {
            return false;
        }

        // Length must be 16 to 24 characters; for example, 15 or 25 characters fail.
        if (cardNumber.length() < 16 || cardNumber.length() > 24) {
            return false;
        }

        // The prefix must be one of 25 through 30; for example, a 16-character number starting
        // with 28 passes and one starting with 31 fails. Characters after the prefix are not
        // checked.
        if (!(cardNumber.startsWith("25") ||
          cardNumber.startsWith("26") ||
          cardNumber.startsWith("27") ||
          cardNumber.startsWith("28") ||
          cardNumber.startsWith("29") ||
          cardNumber.startsWith("30"))) {
            return false;
        }

        return true;
    }

    /**
     * 判断是否来自 vellerelERP 的支付方式
     */
    public static boolean isVellerelErpPayMethod(int paymethodCode) {
        // True only when the code is in rechargeExcludeCodes and AppSettings.company equals the
        // string checked here; isFuiouPayMethod applies the same code test with a different
        // company string.
        return GlobalState.rechargeExcludeCodes.contains(paymethodCode) && "vellerelERP".equals(AppSettings.company);
    }

    /**
     * 判断是否来自 fuiou 的支付方式
     */
    public static boolean isFuiouPayMethod(int paymethodCode) {
        return GlobalState.rechargeExcludeCodes.contains(paymethodCode) && "fuiou".equals(AppSettings.company);
    }

    /**
     * 异步充值
     *
     * @param selectedGuiders 营业员
     * @param sdkCustomerPayMethod 客户支付方式
     * @param sdkCustomer 客户
     * @param rechargeMoney 充值金额
     */
    public static void requestRecharge(List<SdkGuider> selectedGuiders, SdkCustomerPayMethod sdkCustomerPayMethod,
                                       SdkCustomer sdkCustomer, BigDecimal rechargeMoney, String tag) {

        HashMap<String, Object> parameters = new HashMap<>(ApiUrlConfig.extras);
        List<SdkSaleGuider> guiderList = null;
        // With enableServiceFeeBase on, every selected guider becomes a sale guider with one
        // customer-recharge commission entry; otherwise only the first guider's uid is sent.
        if (AppSettings.enableServiceFeeBase) {
            if (ListUtil.isNotEmpty(selectedGuiders)) {
                guiderList = new ArrayList<>(selectedGuiders.size());
                SdkSaleGuider sdkSaleGuider;

                for (SdkGuider guider : selectedGuiders) {
                    sdkSaleGuider = new SdkSaleGuider();
                    sdkSaleGuider.setGuiderUid(guider.getUid());
                    sdkSaleGuider.setGuiderName(guider.getName());
                    sdkSaleGuider.setGuiderJobNumber(guider.getJobNumber());

                    sdkSaleGuider.setGuiderType(SaleGuiderType.RANDOM.toString());
                    sdkSaleGuider.setAppendMode(0);
                    SdkSchemeCommission sdkSchemeCommission = new SdkSchemeCommission();
                    sdkSchemeCommission.setGuiderType(SaleGuiderType.RANDOM.toString());
                    sdkSchemeCommission.setCommissionRuleSourceType(CommissionRuleSourceType.CUSTOMER_RECHARGE.toString());
                    List<SdkSchemeCommission> commissionList = new ArrayList<>(1);
                    commissionList.add(sdkSchemeCommission);
                    sdkSaleGuider.setSdkSchemeCommissions(commissionList);
                    guiderList.add(sdkSaleGuider);
                }
            }
            // saleGuiderList is put even when no guiders were selected, in which case its value is
            // null.
            parameters.put("saleGuiderList", guiderList);
        } else {
            if (ListUtil.isNotEmpty(selectedGuiders)) {
                parameters.put("guiderUid", selectedGuiders.get(0).getUid());
            }
        }

        String payMethod = sdkCustomerPayMethod.getApiName();
        parameters.put("customerUid", sdkCustomer.getUid());
        // The recharge amount goes through formatMoney, while giftMoney is always 0.
        parameters.put("rechargeMoney", NumberUtil.formatMoney(rechargeMoney));
        parameters.put("giftMoney", 0);
        // GlobalState.cashierData and its logged-in cashier must be non-null here, since the uid
        // is read without a check.
        parameters.put("cashierUid", GlobalState.cashierData.getLoginCashier().getUid());
        parameters.put("payMethod", payMethod);
        parameters.put("datetime", DateUtils.getDateTime());
        // Each call sends a newly generated uid, so two calls never share one.
        parameters.put("uid", NumberUtil.generateUid());

        // The URL is built with buildApiUrl instead of joining a base URL and path like the other
        // calls here.
        String url = ApiUrlConfig.buildApiUrl("auth/pad/customer/recharge/");
        // Null is passed as the response class, and the minute retry policy is set on the request.
        ApiRequest<Object> myApiRequest = new ApiRequest<>(url, parameters, null, tag);
        myApiRequest.setRetryPolicy(ApiRequest.createMinuteRetryPolicy());
        PosApplication.getRequestQueue().add(myApiRequest);
    }

    /**
     * 判断是否是重复支付的错误码
     */
    public static boolean isDuplicatePaymentError(int errorCode) {
        // Only error code -205 counts as a duplicate payment.
        return errorCode == -205;
    }
}

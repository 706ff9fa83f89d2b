/*
 * Builds payment-device requests for sale, reverse, query, refund and reprint, and starts
 * ActivityPayEquipment with each one for a result. Sales take every field from the caller. The
 * other request types first look up stored third-party payment rows whose sn equals authCode, then
 * copy payUid and both reserve fields from the first row into the request. Every launch uses
 * request code 16841, so callers tell operations apart by the "operation" extra they sent, and
 * startPay sends no "operation" extra at all.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import cn.valririo.www.database.ThirdPartyPaymentDao;
import cn.valririo.www.hardware.payment_equipment.ExternalPaymentRequest;
import cn.valririo.www.hardware.payment_equipment.PaymentRequest;
import cn.valririo.www.hardware.payment_equipment.PaymentRequestBase;
import cn.valririo.www.hardware.payment_equipment.ScanPaymentRequest;
import cn.valririo.www.hardware.payment_equipment.TicketPaymentRequest;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;

import hardware.my_payment_equipment.ActivityPayEquipment;

import java.math.BigDecimal;
import java.util.List;

public class PayEquipmentLauncher {
    /**
     * Because the fragment starts the activity, the result returns to the fragment's
     * onActivityResult, and activity serves only as the Intent's context. The order number is sent
     * as its decimal text, so 1024 becomes "1024".
     */
    public static void startPay(Activity activity, Fragment fragment, long number, BigDecimal amount, SdkCustomerPayMethod payMethod, String authCode, String dataString) {
        PaymentRequest payData = new PaymentRequest();
        payData.setAmount(amount);

        LogUtil2.printLong("payData.amount = " + payData.getAmount());

        payData.setOrderNo(number + "");

        // A null authCode is replaced by a fixed default string, so the request never carries null
        // here, but an empty string is passed through unchanged.
        if (authCode == null) {
            authCode = "示例移动收银";
        }
        payData.setAuthCode(authCode);

        payData.setPayMethod(payMethod);
        payData.setOrderInfo(dataString);

        Intent intent = new Intent(activity, ActivityPayEquipment.class);
        intent.putExtra("payData", payData);
        fragment.startActivityForResult(intent, 16841);
    }


    /**
     * Builds the same request as the fragment overload, but the result goes to the activity's own
     * onActivityResult.
     */
    public static void startPay(Activity activity, long number, BigDecimal amount, SdkCustomerPayMethod payMethod, String authCode, String dataString) {
        PaymentRequest payData = new PaymentRequest();
        payData.setAmount(amount);

        LogUtil2.printLong("payData.amount = " + payData.getAmount());

        payData.setOrderNo(number + "");

        if (authCode == null) {
            authCode = "示例移动收银";
        }
        payData.setAuthCode(authCode);

        payData.setPayMethod(payMethod);
        payData.setOrderInfo(dataString);

        Intent intent = new Intent(activity, ActivityPayEquipment.class);
        intent.putExtra("payData", payData);
        activity.startActivityForResult(intent, 16841);
    }

    /**
     * 撤销
     *
     * @param activity
     * @param number
     * @param amount
     * @param payCode
     */
    public static void startReverse(Activity activity, String authCode, long number, BigDecimal amount, int payCode) {
        LogUtil2.printLong("startReverse");
        // Only rows whose sn equals authCode and whose status is "0" qualify. With several
        // matches, the first row supplies payUid and the reserve fields, and the whole list
        // travels with the request.
        List<SdkThirdPartyPayment> thirdPartyPayments = ThirdPartyPaymentDao.getInstance().query("sn=? AND status=?", new String[]{authCode, "0"});
        LogUtil2.printLong("thirdPartyPayments = " + thirdPartyPayments);
        // With no matching row the method returns without launching anything.
        if (thirdPartyPayments.size() > 0) {
            Intent intent = new Intent(activity, ActivityPayEquipment.class);
            PaymentRequestBase reverseData = new PaymentRequestBase();
            reverseData.setOrderNo(number + "");
            reverseData.setAmount(amount);
            reverseData.setPayUid(thirdPartyPayments.get(0).getPayUid());
            reverseData.setPackageName(KeyboardUtil.getPackageName());
            // payCode is written onto the first stored row before the list is attached, and it is
            // also sent separately as "reverseType".
            thirdPartyPayments.get(0).setPayCode(payCode);
            reverseData.setThirdPartyPayments(thirdPartyPayments);
            reverseData.setReserve1(thirdPartyPayments.get(0).getReserve1());
            reverseData.setReserve2(thirdPartyPayments.get(0).getReserve2());
            intent.putExtra("reverseData", reverseData);
            intent.putExtra("reverseType", payCode);
            intent.putExtra("operation", 16843);
            activity.startActivityForResult(intent, 16841);
        }
    }

    /*查询支付*/
    public static void startQuery(Activity activity, String authCode, long number, BigDecimal amount, List<SdkTicketPayment> ticketPayments) {
        // Uses the same lookup as startReverse. The request is a TicketPaymentRequest that also
        // carries the caller's ticket payments, and unlike reverse and refund it writes no payCode
        // onto the row.
        List<SdkThirdPartyPayment> thirdPartyPayments = ThirdPartyPaymentDao.getInstance().query("sn=? AND status=?", new String[]{authCode, "0"});
        if (thirdPartyPayments.size() > 0) {
            Intent intent = new Intent(activity, ActivityPayEquipment.class);
            TicketPaymentRequest ticketPaymentRequest = new TicketPaymentRequest();
            ticketPaymentRequest.setAmount(amount);
            ticketPaymentRequest.setPayUid(thirdPartyPayments.get(0).getPayUid());
            LogUtil2.logError("devlog", "pauUId === " + thirdPartyPayments.get(0).getPayUid());

            ticketPaymentRequest.setPackageName(KeyboardUtil.getPackageName());
            ticketPaymentRequest.setOrderNo(number + "");
            ticketPaymentRequest.setThirdPartyPayments(thirdPartyPayments);
            ticketPaymentRequest.setReserve1(thirdPartyPayments.get(0).getReserve1());
            ticketPaymentRequest.setReserve2(thirdPartyPayments.get(0).getReserve2());
            ticketPaymentRequest.setTicketPayments(ticketPayments);
            intent.putExtra("queryData", ticketPaymentRequest);
            intent.putExtra("operation", 16844);
            activity.startActivityForResult(intent, 16841);
        }
    }

    /**
     * 退货
     *
     * @param activity
     * @param number
     * @param amount
     * @param payCode
     */
    public static void startRefund(Activity activity, String authCode, long number, BigDecimal amount, int payCode) {
        LogUtil2.printLong("startRefund");
        List<SdkThirdPartyPayment> thirdPartyPayments = ThirdPartyPaymentDao.getInstance().query("sn=? AND status=?", new String[]{authCode, "0"});
        LogUtil2.printLong("thirdPartyPayments = " + thirdPartyPayments);
        if (thirdPartyPayments.size() > 0) {
            Intent intent = new Intent(activity, ActivityPayEquipment.class);
            // Refund sends a ScanPaymentRequest under "refundData". payCode is copied to the first
            // row and also sent as "refundType".
            ScanPaymentRequest refundData = new ScanPaymentRequest();
            refundData.setOrderNo(number + "");
            LogUtil2.logError("devlog", "=======退货金额：" + NumberUtil.formatAmount(amount));
            refundData.setAmount(amount);
            refundData.setPayUid(thirdPartyPayments.get(0).getPayUid());
            refundData.setPackageName(KeyboardUtil.getPackageName());
            thirdPartyPayments.get(0).setPayCode(payCode);
            refundData.setThirdPartyPayments(thirdPartyPayments);
            refundData.setReserve1(thirdPartyPayments.get(0).getReserve1());
            refundData.setReserve2(thirdPartyPayments.get(0).getReserve2());
            intent.putExtra("refundData", refundData);
            intent.putExtra("refundType", payCode);
            intent.putExtra("operation", 16846);
            activity.startActivityForResult(intent, 16841);
        } else {
            ((BaseActivity) activity).showShortToastText(ViewUtils.getString(R.string.online_refund_again_warn));
        }
    }

    /**
     * Opens the device screen with only an operation code and no request data.
     */
    public static void openPayEquipment(Activity activity) {
        Intent intent = new Intent(activity, ActivityPayEquipment.class);
        intent.putExtra("operation", 16847);
        activity.startActivityForResult(intent, 16841);
    }

    public static void startReprint(Activity activity, String authCode, long orderNum, int payCode) {
        // Unlike the other lookups, this one does not filter on status, so any row whose sn
        // matches can be reprinted. No amount is set on this request.
        List<SdkThirdPartyPayment> thirdPartyPayments = ThirdPartyPaymentDao.getInstance().query("sn=?", new String[]{authCode});
        Log.e("devlog", "thirdPartyPayments = " + thirdPartyPayments.size());
        if (thirdPartyPayments.size() > 0) {
            Intent intent = new Intent(activity, ActivityPayEquipment.class);
            ExternalPaymentRequest reprintData = new ExternalPaymentRequest();
            reprintData.setOrderNo(orderNum + "");
            reprintData.setPayUid(thirdPartyPayments.get(0).getPayUid());
            reprintData.setPackageName(KeyboardUtil.getPackageName());
            thirdPartyPayments.get(0).setPayCode(payCode);
            reprintData.setThirdPartyPayments(thirdPartyPayments);
            reprintData.setReserve1(thirdPartyPayments.get(0).getReserve1());
            reprintData.setReserve2(thirdPartyPayments.get(0).getReserve2());
            intent.putExtra("reprintData", reprintData);
            intent.putExtra("reprintType", payCode);
            intent.putExtra("operation", 16848);
            activity.startActivityForResult(intent, 16841);
        }
    }
}

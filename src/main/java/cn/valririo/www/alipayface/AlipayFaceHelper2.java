/*
 * Thin entry point that forwards a smile-to-pay request unchanged to
 * AlipayFaceHelper.startFacePay, so both channels share one face-payment flow and callback.
 */
package cn.valririo.www.alipayface;

import android.content.Context;

import com.alipay.zoloz.smile2pay.service.Zoloz;

/**
 * 官方支付宝刷脸通道：与当面付通道走同一套支付宝刷脸流程（AlipayFaceHelper）。
 */
public class AlipayFaceHelper2 {

    public static void startSmileToPay(Context context, Zoloz zoloz, String totalAmount, int smilePayMode, FacePayCallback callback) {
        AlipayFaceHelper.startFacePay(context, zoloz, totalAmount, smilePayMode, callback);
    }
}

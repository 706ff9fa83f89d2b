/*
 * Activity base for payment screens that treats the back key as a failed payment: it returns
 * RESULT_CANCELED with a PaymentResult carrying code -1 and a fixed error message in the
 * "payResultData" extra, then finishes.
 */
package cn.valririo.www.valririo_pos_android_new.base;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import cn.valririo.www.hardware.payment_equipment.PaymentResult;

public class PaymentCancelActivity extends BaseActivity {


    public void finishWithPaymentFailure() {
        PaymentResult paymentResult = new PaymentResult();
        paymentResult.setResultCode(-1);
        paymentResult.setErrorMsg("调用支付模块失败");
        Intent data = new Intent();
        data.putExtra("payResultData", paymentResult);
        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed here, so it never reaches the fragment handling in the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithPaymentFailure();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}

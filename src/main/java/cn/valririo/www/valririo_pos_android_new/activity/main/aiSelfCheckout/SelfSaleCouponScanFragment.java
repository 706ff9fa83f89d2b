/*
 * Dialog that waits for a barcode scanner to type a coupon code into keywordEt and finish it with
 * an enter-type key. The key listener cleans the text and passes a valid code to
 * CouponScanListener after dismissing; the field is then emptied and refocused for the next scan.
 * The close icon and the manual-entry row also dismiss and report through the same listener, which
 * is read each time an event happens.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * 优惠券码扫码输入弹框
 */
public class SelfSaleCouponScanFragment extends BaseDialogFragment {


    @Bind(R.id.close_iv)
    ImageView closeIv;
    @Bind(R.id.enter_num_ll)
    LinearLayout enterNumLl;
    @Bind(R.id.keyword_et)
    EditText keywordEt;//用于读码枪的接收

    /**
     * Optional. When null, scans and manual-entry taps are ignored and only close still dismisses.
     */
    private CouponScanListener listener;

    public void setListener(CouponScanListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);

        // 加载自定义布局
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.selfsale_dialog_coupon_scan, null, false);
        final Window dialogWindow = d.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.y = 0;
        dialogWindow.setAttributes(params);
        d.setContentView(contentView);
        ButterKnife.bind(this, contentView);
        // Focus is deferred through a posted runnable, so it is applied later rather than while
        // the dialog is still being built.
        focusKeywordInput();

        // With no input type, the field takes characters only from key events, such as those a
        // scanner sends.
        keywordEt.setInputType(InputType.TYPE_NULL);

        //关键字搜索输入
        keywordEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                LogUtil2.printLong("setOnKeyListener....keyCode=" + keyCode + "......action=" + event.getAction());
                // Only these three key codes end a scan; every other key returns false and is
                // handled normally, so scanned characters land in the field.
                switch (keyCode) {
                    case 23:
                    case 66:
                    case 160:
                        // Only action 0 reads the field. Any other action on these keys is
                        // consumed without effect, so one scan is processed once.
                        if (event.getAction() == 0) {
                            // Strips quotes, line breaks and all spaces. Example: "AB 12'" becomes
                            // "AB12".
                            String keyword = keywordEt.getText().toString().trim().replace("'", "").replace("\"", "").replace("\n", "").replace("\r", "").trim().replace(" ", "");
                            keyword = StringUtils.escapeSpecialChars(keyword);
                            if (StringUtils.isValidString(keyword)) {
                                //扫码枪读取的优惠券号
                                if (listener != null) {
                                    // Dismisses before the callback, so the listener may open
                                    // another dialog without this one still showing.
                                    dismiss();
                                    listener.onCouponScanned(keyword);
                                }

                            }
                            // Runs whether or not the code was valid, clearing the field so the
                            // next scan starts empty.
                            focusKeywordInput();
                            return true;
                        } else {
                            return true;
                        }
                    default:
                        break;
                }
                return false;
            }
        });

        return d;
    }


    /**
     * Posting to enterNumLl queues the work on the UI thread. The field is cleared and focused so
     * scanner keystrokes land in it.
     */
    private void focusKeywordInput() {
        enterNumLl.post(new Runnable() {
            @Override
            public void run() {
                keywordEt.setText("");
                keywordEt.requestFocus();
                keywordEt.setSelection(0);
                keywordEt.requestFocus();
            }
        });
        LogUtil2.printLong("keywordEtRequestFocus");
    }


    @OnClick({R.id.close_iv, R.id.enter_num_ll})

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.close_iv:
                dismiss();
                // Close always dismisses; onCancel is reported only if a listener is set.
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.enter_num_ll:
                // Without a listener this row does nothing, and the dialog stays open.
                if (listener != null) {
                    dismiss();
                    listener.onEnterNumClick();
                }
                break;
        }
    }

    /**
     * The width comes from selfsale_dialog_width_coupon_scan and the height wraps the content. It
     * is applied on each resume, after the dialog window exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        Window dialogWindow = getDialog().getWindow();
        int width = ViewUtils.dimensionToPixelSize(getActivity(), R.dimen.selfsale_dialog_width_coupon_scan);
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialogWindow.setLayout(width, height);
    }

    /**
     * The three outcomes of the scan dialog. The dialog is dismissed before each callback.
     */
    public interface CouponScanListener {
        /**
         * 手动输入优惠券号
         */
        void onEnterNumClick();

        /**
         * 扫码枪读取的优惠券号
         */
        void onCouponScanned(String couponCode);

        /**
         * 关闭
         */
        void onCancel();
    }
}

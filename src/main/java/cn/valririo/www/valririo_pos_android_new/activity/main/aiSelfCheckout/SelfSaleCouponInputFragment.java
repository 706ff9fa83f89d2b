/*
 * Dialog for typing a coupon code on an on-screen digit pad. Each key press edits inputBuffer,
 * which holds the code; the EditText is rewritten from it after every change, with the cursor
 * moved to the end. Confirm passes a non-empty code to the registered CouponInputListener and
 * dismisses, while an empty buffer only shows a hint toast. The dialog is centred, and its width
 * is set from a dimension resource on each resume.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * 优惠券码输入
 */
public class SelfSaleCouponInputFragment extends BaseDialogFragment {
    @Bind(R.id.close_iv)
    ImageView closeIv;
    @Bind(R.id.couponcode_et)
    EditText couponCodeEt;
    @Bind(R.id.num_7)
    TextView num7;
    @Bind(R.id.num_8)
    TextView num8;
    @Bind(R.id.num_9)
    TextView num9;
    @Bind(R.id.num_4)
    TextView num4;
    @Bind(R.id.num_5)
    TextView num5;
    @Bind(R.id.num_6)
    TextView num6;
    @Bind(R.id.num_1)
    TextView num1;
    @Bind(R.id.num_2)
    TextView num2;
    @Bind(R.id.num_3)
    TextView num3;
    @Bind(R.id.num_clear)
    TextView numClear;
    @Bind(R.id.num_0)
    TextView num0;
    @Bind(R.id.num_del)
    ImageButton numDel;
    @Bind(R.id.confirm_tv)
    TextView confirmTv;


    /**
     * Optional; when null, confirm still dismisses but the code is not delivered.
     */
    private CouponInputListener listener;
    /**
     * Holds the entered code. couponCodeEt only mirrors it, so text placed in the field by other
     * means is not submitted.
     */
    private StringBuilder inputBuffer = new StringBuilder();

    public void setListener(CouponInputListener listener) {
        this.listener = listener;
    }

    /**
     * The views are bound right after setContentView, so the fields used below are set only from
     * this point on.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);

        // 加载自定义布局
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the dialog becomes the content's container through
        // setContentView.
        View contentView = inflater.inflate(R.layout.selfsale_dialog_coupon_input, null, false);
        final Window dialogWindow = d.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // Zero vertical offset keeps the window exactly at the centre gravity set above.
        params.y = 0;
        dialogWindow.setAttributes(params);
        d.setContentView(contentView);
        ButterKnife.bind(this, contentView);

        //点击EditText任意位置，光标都将在末尾
        couponCodeEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                couponCodeEt.requestFocus();
                couponCodeEt.setSelection(couponCodeEt.getText().length());
                return true;
            }
        });

        return d;
    }


    /**
     * Every id listed here also gets a listener from the binder, and each case maps one key to one
     * buffer operation.
     */
    @OnClick({R.id.close_iv, R.id.num_7, R.id.num_8, R.id.num_9, R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_clear, R.id.num_0, R.id.num_del, R.id.confirm_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.close_iv:
                dismiss();
                break;
            case R.id.num_7:
                input(7);
                break;
            case R.id.num_8:
                input(8);
                break;
            case R.id.num_9:
                input(9);
                break;
            case R.id.num_4:
                input(4);
                break;
            case R.id.num_5:
                input(5);
                break;
            case R.id.num_6:
                input(6);
                break;
            case R.id.num_1:
                input(1);
                break;
            case R.id.num_2:
                input(2);
                break;
            case R.id.num_3:
                input(3);
                break;
            case R.id.num_clear:
                clear();
                break;
            case R.id.num_0:
                input(0);
                break;
            case R.id.num_del:
                deleteLastInput();
                break;
            case R.id.confirm_tv:
                // An empty buffer shows the tip and keeps the dialog open.
                if (inputBuffer.length() == 0) {
                    showShortToastText(getString(R.string.tips_input_coupon));
                } else {
                    String couponCode = inputBuffer.toString();
                    LogUtil2.printLong("couponCode......" + couponCode);
                    if (listener != null) {
                        listener.onCouponSubmitted(couponCode);
                    }
                    {
                        // Runs whether or not a listener is set.
                        dismiss();
                    }
                }
                break;
        }
    }


    /**
     * Example: with "12" in the buffer, input(3) makes it "123" and puts the cursor at 3.
     */
    private void input(int num) {
        inputBuffer.append(num);
        couponCodeEt.setText(inputBuffer.toString());
        couponCodeEt.setSelection(inputBuffer.length());
    }

    /**
     * Resets the buffer and the field together so they cannot drift apart.
     */
    private void clear() {
        inputBuffer.setLength(0);
        couponCodeEt.setText("");
        couponCodeEt.setSelection(0);

    }

    /**
     * Example: "123" becomes "12" with the cursor at 2. On an empty buffer nothing changes.
     */
    private void deleteLastInput() {
        if (inputBuffer.length() > 0) {
            inputBuffer.deleteCharAt(inputBuffer.length() - 1);
            couponCodeEt.setText(inputBuffer.toString());
            couponCodeEt.setSelection(inputBuffer.length());
        }
    }

    /**
     * The width comes from selfsale_dialog_width_coupon_scan, the same dimension the scan dialog
     * uses, and the height wraps the content. It is applied on each resume, when the dialog window
     * exists.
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
     * Receives the code as typed, digits only, when confirm is pressed with a non-empty buffer.
     */
    public interface CouponInputListener {
        void onCouponSubmitted(String couponCode);
    }
}

/*
 * A dialog with an on-screen keypad for entering a cash amount. onCreateDialog inflates the
 * layout, binds the views, and applies the optional title and message from the arguments, together
 * with the title size and amount colour set through the setters. Every key goes through onClick.
 * Characters are appended only while the text still matches the amount pattern, delete trims the
 * last character, and ok checks the amount against maxAmount before passing the text to the
 * listener and dismissing. The setters are read only in onCreateDialog, so they must be called
 * before the dialog is shown.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;

import java.util.regex.Pattern;

public class BlindHandoverDialogFragment extends BaseDialogFragment {
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.msg_tv)
    TextView msgTv;
    private OnBlindHandoverListener onBlindHandoverListener;
    /**
     * Title size in pixels. The value 0 keeps the size set in the layout.
     */
    private int titleTextSize;
    /**
     * Value handed to ViewUtils.getColor for the amount text. The value 0 keeps the colour set in
     * the layout.
     */
    private int amountColor;
    /**
     * This does not prefill the amount. Its text is shown as a toast when ok is pressed with
     * nothing entered. When it is null or empty, the input_cash message is shown instead.
     */
    private String defaultAmount;

    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public void setAmountColor(int amountColor) {
        this.amountColor = amountColor;
    }

    public void setDefaultAmount(String defaultAmount) {
        this.defaultAmount = defaultAmount;
    }
    /**
     * Upper limit checked only when ok is pressed. The default of 0, or any negative value, turns
     * the check off.
     */
    private float maxAmount;

    public void setMaxAmount(float maxAmount) {
        this.maxAmount = maxAmount;
    }

    /**
     * Builds an instance with no arguments. Because of that, onCreateDialog skips the arguments
     * block, including the title size and amount colour.
     */
    public static BlindHandoverDialogFragment setCallback(OnBlindHandoverListener onBlindHandoverListener) {
        BlindHandoverDialogFragment blindHandoverDialogFragment = new BlindHandoverDialogFragment();
        blindHandoverDialogFragment.setOnBlindHandoverListener(onBlindHandoverListener);

        return blindHandoverDialogFragment;
    }

    /**
     * The title and message go into the arguments Bundle. The listener is only a plain field and
     * is not stored in the Bundle.
     */
    public static BlindHandoverDialogFragment newInstanceWithMessage(String title, String msg, OnBlindHandoverListener onBlindHandoverListener) {
        BlindHandoverDialogFragment blindHandoverDialogFragment = new BlindHandoverDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);
        blindHandoverDialogFragment.setArguments(args);

        blindHandoverDialogFragment.setOnBlindHandoverListener(onBlindHandoverListener);
        return blindHandoverDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.pop_blind_handover, null, false);
        ButterKnife.bind(this, view);

        // The title size and amount colour are applied only inside this block, so they take effect
        // only when arguments were set.
        if (getArguments() != null) {
            String title = getArguments().getString("title");
            String msg = getArguments().getString("msg");
            if (!TextUtils.isEmpty(title)) {
                titleTv.setText(title);
            }
            if (!TextUtils.isEmpty(msg)) {
                // The message view is made visible only for a non-empty message. Otherwise it
                // keeps its visibility from the layout.
                msgTv.setVisibility(View.VISIBLE);
                msgTv.setText(msg);
            }
            if (titleTextSize != 0) {
                titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            }
            if (amountColor != 0) {
                amountTv.setTextColor(ViewUtils.getColor(amountColor));
            }
        }

        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick({R.id.num_1, R.id.num_4, R.id.num_7, R.id.num_2, R.id.num_5, R.id.num_8, R.id.num_0, R.id.num_3, R.id.num_6, R.id.num_9, R.id.num_dot, R.id.num_del, R.id.ok_btn, R.id.close_iv})
    public void onClick(View view) {
        // Each case is one of the ids wired in bind. Any other id falls through to the default
        // case and does nothing.
        switch (view.getId()) {
            // The listener is told before dismissing. onClose is called only from this button.
            case R.id.close_iv:
                if (onBlindHandoverListener != null) {
                    onBlindHandoverListener.onClose();
                }
                dismiss();
                break;

            case R.id.num_1:
                appendDigit("1");
                break;

            case R.id.num_2:
                appendDigit("2");
                break;

            case R.id.num_3:
                appendDigit("3");
                break;

            case R.id.num_4:
                appendDigit("4");
                break;

            case R.id.num_5:
                appendDigit("5");
                break;

            case R.id.num_6:
                appendDigit("6");
                break;

            case R.id.num_7:
                appendDigit("7");
                break;

            case R.id.num_8:
                appendDigit("8");
                break;

            case R.id.num_9:
                appendDigit("9");
                break;

            case R.id.num_0:
                appendDigit("0");
                break;

            case R.id.num_dot:
                //小数点
                if (amountTv.length() > 0) {
                    String amount = amountTv.getText().toString();
                    if (!amount.contains(".")) {
                        appendDigit(".");
                    }
                }

                break;

            case R.id.num_del:
                // Removes the last character and does nothing when the text is empty. After a
                // deletion the text can be "12.", which is still a valid prefix.
                if (amountTv.length() > 0) {
                    String s = amountTv.getText().toString();
                    s = s.substring(0, amountTv.length() - 1);
                    amountTv.setText(s);
                }
                break;

            case R.id.ok_btn:
                if (amountTv.length() > 0) {
                    // Float.valueOf accepts a trailing dot, so "12." is read as 12.0. For example,
                    // with maxAmount 100, the text "150.5" shows the out-of-range toast and
                    // returns without dismissing.
                    if (maxAmount > 0 && Float.valueOf(amountTv.getText().toString()) > maxAmount) {
                        showShortToastById(R.string.deposit_qty_out_of_rang);
                        return;
                    }

                    if (onBlindHandoverListener != null) {
                        // The listener receives the raw text unchanged, for example "12." or
                        // "007".
                        onBlindHandoverListener.onConfirm(amountTv.getText().toString());
                    }

                    dismiss();
                } else {
                    if (!TextUtils.isEmpty(defaultAmount)) {
                        showShortToastText(defaultAmount);
                    } else {
                        showShortToastById(R.string.input_cash);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds the new text and sets it only if it passes isValidAmount, so a key that would break
     * the format is ignored without any message. For example, "12.34" plus "5" gives "12.345",
     * which fails the two-decimal limit, and the text stays "12.34".
     */
    private void appendDigit(String digit) {
        if (isValidAmount(amountTv.getText() + digit)) {
            amountTv.setText(amountTv.getText() + digit);
        }
    }

    public void setOnBlindHandoverListener(OnBlindHandoverListener onBlindHandoverListener) {
        this.onBlindHandoverListener = onBlindHandoverListener;
    }

    /**
     * 校验输入金额的格式
     */
    private boolean isValidAmount(String amount) {
        // Empty text counts as valid.
        if (TextUtils.isEmpty(amount)) {
            return true;
        }

        // Pattern.matches must match the whole string: 1 to 8 integer digits, optionally followed
        // by a dot and up to two decimals. Leading zeros pass, so "0" and "007" are accepted,
        // while a ninth integer digit is rejected.
        String reg = "\\d{1,8}\\.\\d{0,2}|\\d{1,8}";
        return Pattern.matches(reg, amount);
    }

    public interface OnBlindHandoverListener {
        void onConfirm(String amount);

        void onClose();
    }
}

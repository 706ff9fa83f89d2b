/*
 * Presents a dialog in which the customer picks how much of the change to keep, either all of it
 * or only the fractional part, and can edit that amount on a keypad. newInstance puts the change
 * into the arguments and sets the listener. onCreateDialog inflates and binds the layout, and init
 * then fills in the default choice. Key clicks edit the amount text under a format check. OK
 * checks that the amount lies between zero and the change before it reports the amount to the
 * listener, and close reports the cancellation.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;

import java.math.BigDecimal;
import java.util.regex.Pattern;

public class PopCustomerChangeSaveFragment extends BaseDialogFragment {

    private OnChangeSaveListener listener;
    @Bind(R.id.save_all_tv)
    TextView saveAllTv;
    @Bind(R.id.save_odd_tv)
    TextView saveOddTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    /**
     * Read from the arguments in init. It is the upper bound for OK and the source for both preset
     * amounts.
     */
    private BigDecimal change;

    /**
     * The change travels as a Serializable argument, while the listener is held only in the field
     * and is not placed in the bundle.
     */
    public static PopCustomerChangeSaveFragment newInstance(BigDecimal change, OnChangeSaveListener listener) {
        PopCustomerChangeSaveFragment f = new PopCustomerChangeSaveFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("change", change);
        f.setArguments(bundle);
        f.setCallback(listener);
        return f;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.pop_customer_change_save, null, false);

        // Binding must come before init, because init writes to saveAllTv, saveOddTv and amountTv.
        ButterKnife.bind(this, rootView);

        init();

        dialog.setContentView(rootView);

        return dialog;
    }

    private void init() {
        if (getArguments() != null) {
            change = (BigDecimal) getArguments().getSerializable("change");
            // The app-wide setting picks the initial mode. For change 12.35, the value "1" shows
            // 12.35 formatted, and any other value shows only 12.35 remainder 1, which is 0.35.
            if (AppSettings.deliveryFeeText.equals("1")) {// 全部找零
                saveAllTv.setActivated(true);
                amountTv.setText(NumberUtil.formatNumber(change));
            } else {
                saveOddTv.setActivated(true);
                amountTv.setText(NumberUtil.formatNumber(change.remainder(BigDecimal.ONE)));
            }

        }
    }


    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick({R.id.num_1, R.id.num_4, R.id.num_7, R.id.num_2, R.id.num_5, R.id.num_8, R.id.num_0, R.id.num_3, R.id.num_6, R.id.num_9, R.id.num_dot, R.id.num_del, R.id.ok_btn, R.id.save_all_tv, R.id.save_odd_tv, R.id.close_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            // The two mode buttons act as a pair: selecting one deactivates the other and replaces
            // the typed text with the preset for that mode.
            case R.id.save_all_tv: {
                saveAllTv.setActivated(true);
                saveOddTv.setActivated(false);
                amountTv.setText(NumberUtil.formatNumber(change));
                break;
            }
            case R.id.save_odd_tv: {
                saveAllTv.setActivated(false);
                saveOddTv.setActivated(true);
                amountTv.setText(NumberUtil.formatNumber(change.remainder(BigDecimal.ONE)));
                break;
            }
            // Every digit key appends its digit only if the whole result still passes
            // isValidAmount. For example, from the text 0.35, pressing 1 gives 0.351, which has
            // three decimals and is rejected, so the text stays 0.35.
            case R.id.num_1:
                if (isValidAmount(amountTv.getText() + "1")) {
                    amountTv.setText(amountTv.getText() + "1");
                }
                break;
            case R.id.num_4:
                if (isValidAmount(amountTv.getText() + "4")) {
                    amountTv.setText(amountTv.getText() + "4");
                }
                break;
            case R.id.num_7:
                if (isValidAmount(amountTv.getText() + "7")) {
                    amountTv.setText(amountTv.getText() + "7");
                }
                break;
            case R.id.num_2:
                if (isValidAmount(amountTv.getText() + "2")) {
                    amountTv.setText(amountTv.getText() + "2");
                }
                break;
            case R.id.num_5:
                if (isValidAmount(amountTv.getText() + "5")) {
                    amountTv.setText(amountTv.getText() + "5");
                }
                break;
            case R.id.num_8:
                if (isValidAmount(amountTv.getText() + "8")) {
                    amountTv.setText(amountTv.getText() + "8");
                }
                break;
            case R.id.num_0:
                if (isValidAmount(amountTv.getText() + "0")) {
                    amountTv.setText(amountTv.getText() + "0");
                }
                break;
            case R.id.num_3:
                if (isValidAmount(amountTv.getText() + "3")) {
                    amountTv.setText(amountTv.getText() + "3");
                }
                break;
            case R.id.num_6:
                if (isValidAmount(amountTv.getText() + "6")) {
                    amountTv.setText(amountTv.getText() + "6");
                }
                break;
            case R.id.num_9:
                if (isValidAmount(amountTv.getText() + "9")) {
                    amountTv.setText(amountTv.getText() + "9");
                }
                break;
            // A dot is allowed only after at least one character and only once. From 12, it gives
            // 12., which the regex accepts with zero decimals.
            case R.id.num_dot:
                if (amountTv.length() > 0 && !amountTv.getText().toString().contains(".")) {
                    if (isValidAmount(amountTv.getText() + ".")) {
                        amountTv.setText(amountTv.getText() + ".");
                    }
                }
                break;
            // Removes one trailing character and does nothing when the text is already empty.
            case R.id.num_del:
                if (amountTv.length() > 0) {
                    amountTv.setText(amountTv.getText().toString().substring(0, amountTv.length() - 1));
                }
                break;
            // An amount outside 0 to change shows a toast, and the break skips dismiss, so the
            // dialog stays open for correction. For example, with change 12.35 an entry of 20 is
            // refused, while 12.35 itself is accepted.
            case R.id.ok_btn: {
                if (amountTv.length() > 0) {
                    // new BigDecimal reads "12." as 12. The range check and the listener both use
                    // the typed decimal exactly.
                    BigDecimal amount = new BigDecimal(amountTv.getText().toString());
                    if (amount.compareTo(change) <= 0 && amount.signum() >= 0) {
                        if (listener != null) {
                            listener.onAmountSelected(amount);
                        }
                    } else {
                        showShortToastById(R.string.enter_correct_amount);
                        break;
                    }
                } else {
                    // Empty text counts as keeping nothing, so the listener receives zero and the
                    // dialog closes.
                    if (listener != null) {
                        listener.onAmountSelected(BigDecimal.ZERO);
                    }
                }
                dismiss();
            }
            break;

            case R.id.close_iv: {
                if (listener != null) {
                    listener.onClosed();
                }
                dismiss();
            }
            break;
        }
    }

    public void setCallback(OnChangeSaveListener listener) {
        this.listener = listener;
    }

    /**
     * Accepts one to eight integer digits, optionally followed by a dot and up to two decimals,
     * and the pattern must match the whole string. So 12345678.99 and 5. pass, while 123456789 and
     * 1.234 fail. An empty string is also accepted.
     */
    private boolean isValidAmount(String amount) {
        String regex = "\\d{1,8}\\.\\d{0,2}|\\d{1,8}";
        if (TextUtils.isEmpty(amount)) return true;
        return Pattern.matches(regex, amount);
    }

    /**
     * onAmountSelected receives the checked amount, or zero when nothing was typed. onClosed is
     * called only from the close icon, and both calls are followed by dismiss.
     */
    public interface OnChangeSaveListener {
        void onAmountSelected(BigDecimal amount);

        void onClosed();
    }

}

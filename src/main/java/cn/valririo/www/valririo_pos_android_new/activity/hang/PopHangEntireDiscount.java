/*
 * Shows a whole-order discount popup for a held order, where the cashier types either a discount
 * percentage or a target amount on an embedded number keyboard. newInstance packs the order
 * figures into arguments, and onCreateView reads them back, binds the views and adds an
 * AppendNumberKeyboard fragment. That fragment's result callback checks the entry against the
 * logged-in cashier's limits. On a valid entry the popup closes and the caller's DialogCallback
 * receives an Intent with a BigDecimal "discount" extra, with a typed amount first converted to a
 * percentage. Whether discount_rl or amount_rl is selected decides how the typed text is read.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AppendNumberKeyboard;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtils;

import java.math.BigDecimal;

/**
 * 挂单整单折扣弹窗
 */

public class PopHangEntireDiscount extends BaseFragment {
    @Bind(R.id.root_ll)
    LinearLayout rootLl;
    @Bind(R.id.discount_rl)
    RelativeLayout discount_rl;
    @Bind(R.id.amount_rl)
    RelativeLayout amount_rl;
    @Bind(R.id.discount_tv)
    TextView discount_tv;
    @Bind(R.id.percent_symbol_tv)
    TextView percent_symbol_tv;
    @Bind(R.id.keyboard_ll)
    FrameLayout keyboardLl;

    private AppendNumberKeyboard numberKeyboard;

    private BaseDialogFragment.DialogCallback listener;
    /**
     * Starting discount, shown in percentage mode and restored each time that mode is selected
     * again.
     */
    private BigDecimal originalDiscount;
    /**
     * Order total before this discount; amount mode measures the reduction against it.
     */
    private BigDecimal originalAmount;
    /**
     * cannotDiscountAmount and canDiscountAmount split the order so that a typed amount becomes a
     * percentage of the discountable part only.
     */
    private BigDecimal cannotDiscountAmount;
    private BigDecimal canDiscountAmount;

    public PopHangEntireDiscount() {
        animType = 1;
    }

    /**
     * @param originalDiscount 原价折扣率
     * @param originalAmount   原价金额
     */
    public static PopHangEntireDiscount newInstance(BigDecimal originalDiscount, BigDecimal originalAmount, BigDecimal cannotDiscountAmount, BigDecimal canDiscountAmount) {
        PopHangEntireDiscount fragment = new PopHangEntireDiscount();
        Bundle bundle = new Bundle();
        // The four values go into the bundle only when originalDiscount is non-null; otherwise the
        // bundle is empty and onCreateView leaves all four fields null.
        if (originalDiscount != null) {
            bundle.putSerializable("originalDiscount", originalDiscount);
            bundle.putSerializable("originalAmount", originalAmount);
            bundle.putSerializable("cannotDiscountAmount", cannotDiscountAmount);
            bundle.putSerializable("canDiscountAmount", canDiscountAmount);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_hang_entire_discount, container, false);
        ButterKnife.bind(this, rootView);

        if (getArguments() != null) {
            originalDiscount = (BigDecimal) getArguments().getSerializable("originalDiscount");
            originalAmount = (BigDecimal) getArguments().getSerializable("originalAmount");
            cannotDiscountAmount = (BigDecimal) getArguments().getSerializable("cannotDiscountAmount");
            canDiscountAmount = (BigDecimal) getArguments().getSerializable("canDiscountAmount");
            discount_tv.setText(NumberUtil.formatNumber(KeyboardUtil.normalizeDiscount(originalDiscount)));
        }

        // Percentage mode is the default, matching the percentage text just set.
        discount_rl.setSelected(true);
        numberKeyboard = AppendNumberKeyboard.newInstance();
        numberKeyboard.setInputType(0);
        // The keyboard edits discount_tv in both modes; switching modes only changes its text and
        // the percent sign.
        numberKeyboard.attachInput(discount_tv);
        numberKeyboard.setResultCallback(new AppendNumberKeyboard.ResultListener() {
            @Override
            public boolean onResult(Intent intentForResult) {
                // 回车
                if (intentForResult == null) {
                    // A null result means the enter key was pressed. Each return false here skips
                    // onBackPressed, so the popup stays open for a correction.
                    String text = discount_tv.getText().toString();
                    if (StringUtils.isBlank(text)) {
                        showToastRes(R.string.input_first);
                        return false;
                    } else if (discount_rl.isSelected()) {
                        // The typed text is normalized the same way the initial discount was for
                        // display, and this normalized value is what gets reported.
                        BigDecimal percent = KeyboardUtil.normalizeDiscount(NumberUtil.parseDecimal(text));
                        try {
                            // lowestDiscount is the smallest percentage this cashier may give; a
                            // limit of 80 rejects a typed 75 with a warning naming both values.
                            // Any exception while reading it lands in the catch below and keeps
                            // the popup open.
                            Integer lowestDiscount = GlobalState.cashierData.getLoginCashier().getLowestDiscount();
                            if (lowestDiscount != null && new BigDecimal(lowestDiscount).compareTo(percent) > 0) {
                                showToast(getString(R.string.lowest_discount_warning, "" + lowestDiscount, text));
                                return false;
                            }
                            // The popup closes before the listener runs, so the listener acts on
                            // the screen underneath.
                            getActivity().onBackPressed();

                            if (listener != null) {
                                Intent r = new Intent();
                                r.putExtra("discount", percent);
                                listener.onResult(r);
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("折扣出错");
                            return false;
                        }
                    } else {
                        //金额
                        BigDecimal amount = NumberUtil.parseDecimal(text);
                        // Converts the target amount to a percentage of the discountable part at
                        // scale 9. For example, amount 80, cannotDiscountAmount 20 and
                        // canDiscountAmount 100 give (80 − 20) × HUNDRED / 100, which is 60 when
                        // HUNDRED is 100. The non-discountable part stays at full price.
                        BigDecimal discount = amount.subtract(cannotDiscountAmount).multiply(NumberUtil.HUNDRED).divide(canDiscountAmount, 9, BigDecimal.ROUND_HALF_EVEN);
                        Integer lowestDiscount = GlobalState.cashierData.getLoginCashier().getLowestDiscount();

                        // Applies the same percentage floor as the percentage branch, here to the
                        // derived value.
                        if (lowestDiscount != null && new BigDecimal(lowestDiscount).compareTo(discount) > 0) {

                            showToast(getString(R.string.lowest_discount_warning, "" + lowestDiscount, NumberUtil.formatNumber(discount)));
                            return false;
                        }

                        // lowestPrice caps the reduction: originalAmount 120 and amount 80 give b
                        // = 40, which is rejected when lowestPrice is below 40, such as 30.
                        BigDecimal lowestPrice = GlobalState.cashierData.getLoginCashier().getLowestPrice();

                        if (lowestPrice != null) {
                            BigDecimal b = originalAmount.subtract(amount);
                            if (lowestPrice.compareTo(b) < 0) {
                                showToast(getString(R.string.lowest_price_warning, "" + lowestPrice, NumberUtil.formatNumber(b)));
                                return false;
                            }
                        }

                        getActivity().onBackPressed();

                        if (listener != null) {
                            Intent r = new Intent();
                            // The derived percentage is reported, not the typed amount, so the
                            // caller handles both modes the same way.
                            r.putExtra("discount", discount);
                            listener.onResult(r);
                            return true;
                        }

                    }
                } else {
                    // A non-null result closes the popup and reports NumberUtil.HUNDRED, ignoring the
                    // typed text.
                    getActivity().onBackPressed();
                    if (listener != null) {
                        Intent r = new Intent();
                        r.putExtra("discount", NumberUtil.HUNDRED);
                        listener.onResult(r);
                        return true;
                    }
                }
                // Reached when no listener is set, after the popup has already closed.
                return true;
            }
        });

        // The keyboard runs as a child fragment inside keyboard_ll; commit only schedules the add,
        // so the keyboard appears after onCreateView returns.
        getChildFragmentManager().beginTransaction().add(R.id.keyboard_ll, numberKeyboard).commit();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields so they do not outlive the destroyed layout.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.root_ll, R.id.discount_rl, R.id.amount_rl, R.id.close_ib})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                getActivity().onBackPressed();
                break;
            case R.id.root_ll:
                // A tap on the background acts as enter and submits the current text through the
                // result callback, but only while the keyboard is showing.
                if (numberKeyboard != null && numberKeyboard.isVisible()) {
                    numberKeyboard.handleKeyCode(KeyEvent.KEYCODE_ENTER);
                }
                break;
            case R.id.discount_rl:
                amount_rl.setSelected(false);
                discount_rl.setSelected(true);
                // Switching modes discards whatever was typed and refills the field with that
                // mode's starting value.
                discount_tv.setText(NumberUtil.formatNumber(KeyboardUtil.normalizeDiscount(originalDiscount)));
                percent_symbol_tv.setVisibility(View.VISIBLE);
                numberKeyboard.attachInput(discount_tv);
                break;
            case R.id.amount_rl:
                discount_rl.setSelected(false);
                amount_rl.setSelected(true);
                // Amount mode starts from the current selling amount in
                // GlobalState.checkoutContext, not from originalAmount.
                discount_tv.setText(NumberUtil.formatNumber(GlobalState.checkoutContext.sellingData.amount));
                percent_symbol_tv.setVisibility(View.GONE);
                numberKeyboard.attachInput(discount_tv);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The keyboard gets the first chance at every hardware key; only keys it does not consume
        // reach the back handling below.
        if (numberKeyboard != null && numberKeyboard.isVisible()) {
            if (numberKeyboard.handleKeyCode(keyCode)) {
                return true;
            }
        }

        // Back closes the popup and is always reported as handled, even when no activity is
        // attached.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * A result is delivered only if this is set; without it, a valid entry just closes the popup.
     */
    public void setResultCallback(BaseDialogFragment.DialogCallback listener) {
        this.listener = listener;
    }
}

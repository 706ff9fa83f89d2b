/*
 * Edits a maximum amount and a minimum discount, both stored through SettingsStore as BigDecimal.
 * onCreateView loads both values and shows them formatted. When KeyboardUtil.useReversedDiscount
 * is set, the discount is shown as 100 minus the stored value, and saveSettings undoes that before
 * storing. onBackPressed only validates the shown text, then leaves the rest to
 * BaseSettingFragment's back handling.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtil;

import java.math.BigDecimal;

/**
 * 订单最大金额设置 fragment
 */
public class MaxAmountErrorSetFragment extends BaseSettingFragment {

    @Bind(R.id.max_amount_et)
    EditText maxAmountEt;
    @Bind(R.id.min_discount_et)
    EditText minDiscountEt;
    @Bind(R.id.unit_tv)
    TextView unitTv;

    /**
     * loadSettings fills these from SettingsStore, so onCreateView must call it before formatting
     * them or they are null.
     */
    private BigDecimal maxAmount;
    private BigDecimal minDiscount;


    @Override
    protected void saveSettings() {

        // An empty field is saved as zero, for both values.
        String amountStr = maxAmountEt.getText().toString();
        if (TextUtils.isEmpty(amountStr)) {
            amountStr = "0";
        }
        SettingsStore.setMaxAmount(NumberUtil.toBigDecimal(amountStr));
        amountStr = minDiscountEt.getText().toString();
        if (TextUtils.isEmpty(amountStr)) {
            amountStr = "0";
        } else if (KeyboardUtil.useReversedDiscount()) {
            // The field shows 100 minus the stored value, as set in onCreateView.
            amountStr = new BigDecimal(100).subtract(NumberUtil.toBigDecimal(amountStr)).toPlainString();
        }
        SettingsStore.setMinDiscount(NumberUtil.toBigDecimal(amountStr));
    }

    @Override
    protected void loadSettings() {
        maxAmount = SettingsStore.getMaxAmount();
        minDiscount = SettingsStore.getMinDiscount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_setting_max_amount_error, container, false);
        ButterKnife.bind(this, rootView);
        SettingActivity activity = (SettingActivity) getActivity();
        activity.showReturnButton();

        loadSettings();
        maxAmountEt.setText(NumberUtil.formatDecimal(maxAmount));
        if (KeyboardUtil.useReversedDiscount()) {
            minDiscountEt.setText(NumberUtil.formatDecimal(new BigDecimal(100).subtract(minDiscount)));
        } else {
            minDiscountEt.setText(NumberUtil.formatDecimal(minDiscount));
        }
        // The unit label uses the yuan string resource when the currency is yuan, and otherwise
        // takes the unit text from KeyboardUtil.
        if (KeyboardUtil.isCurrencyYuan()) {
            unitTv.setText(R.string.unit_money_yuan);
        } else {
            unitTv.setText(KeyboardUtil.getCurrencyUnit(getActivity()));
        }
        KeyboardUtil.showSoftInput(maxAmountEt);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Returns true after a warning toast when the amount exceeds 10000 or the shown discount
     * exceeds 100. Empty fields count as 0 and pass. For example, 10000 passes and 10000.5 is
     * rejected.
     */
    @Override
    public boolean onBackPressed() {

        String amountStr = maxAmountEt.getText().toString();
        if (TextUtils.isEmpty(amountStr)) {
            amountStr = "0";
        }
        if (NumberUtil.toBigDecimal(amountStr).compareTo(new BigDecimal(10000)) > 0) {
            showToastRes(R.string.max_amount_set_warn);
            return true;
        }
        amountStr = minDiscountEt.getText().toString();
        if (TextUtils.isEmpty(amountStr)) {
            amountStr = "0";
        }
        // The check runs on the text as shown, before any reversal. With reversed display, a shown
        // 20 passes and saveSettings stores 80.
        if (NumberUtil.toBigDecimal(amountStr).compareTo(new BigDecimal(100)) > 0) {
            showToastRes(R.string.min_discount_set_warn);
            return true;
        }

        return super.onBackPressed();
    }
}

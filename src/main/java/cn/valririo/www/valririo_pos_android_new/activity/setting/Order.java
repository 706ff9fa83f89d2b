/*
 * Shows order-handling switches in a settings fragment and stores them: values come from
 * SettingsStore and AppSettings, are shown in checkboxes, and are written back when saveSettings
 * runs. onCreateView inflates the layout, binds the views, registers on the bus and calls
 * loadSettings before it fills any box, so the boolean fields hold stored values by the time they
 * are shown. saveSettings reads every box whether its row is visible or not, so a hidden box
 * writes back whatever onCreateView loaded into it. AppSettings.industryIndex decides which rows
 * are visible and whether the hang mark-number box controls its dependent box.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.hang.SettingsStore;

public class Order extends BaseSettingFragment {

    @Bind(R.id.table_no_str_tv)
    TextView tableNoStrTv;
    @Bind(R.id.table_no_cb)
    CheckBox tableNoCb;
    @Bind(R.id.table_no_ll)
    LinearLayout promotionInfoLl;
    @Bind(R.id.payment_need_markNo_pop_cb)
    CheckBox paymentNeedMarkNoPopCb;
    @Bind(R.id.use_receipt_remarks_cb)
    CheckBox useReceiptRemarksCb;
    @Bind(R.id.delivery_type_cb)
    CheckBox deliveryTypeCb;
    @Bind(R.id.delivery_ll)
    LinearLayout deliveryLl;
    @Bind(R.id.payment_need_markNo_pop_tv)
    TextView paymentNeedMarkNoPopTv;
    @Bind(R.id.payment_need_markNo_pop_ll)
    LinearLayout paymentNeedMarkNoPopLl;
    @Bind(R.id.use_default_markno_ll)
    LinearLayout useDefaultMarknoLl;
    @Bind(R.id.use_default_markno_cb)
    CheckBox useDefaultMarknoCb;
    @Bind(R.id.start_num_tv)
    TextView startNumTv;
    @Bind(R.id.start_num_ll)
    LinearLayout startNumLl;
    @Bind(R.id.min_markno_ll)
    LinearLayout minMarkNoLl;
    @Bind(R.id.min_markno_tv)
    TextView minMarkNoTv;
    @Bind(R.id.max_markno_ll)
    LinearLayout maxMarkNoLl;
    @Bind(R.id.max_markno_tv)
    TextView maxMarkNoTv;
    @Bind(R.id.show_customer_set_cb)
    CheckBox showCustomerSetCb;
    @Bind(R.id.show_customer_set_ll)
    LinearLayout showCustomerSetLl;
    @Bind(R.id.hang_markno_set_cb)
    CheckBox hangMarknoSetCb;
    @Bind(R.id.hang_markno_set_ll)
    LinearLayout hangMarknoSetLl;
    @Bind(R.id.auto_finish_hang_mark_num_dialog_ll)
    LinearLayout auto_finish_hang_mark_num_dialog_ll;
    @Bind(R.id.auto_finish_hang_mark_num_dialog_cb)
    CheckBox auto_finish_hang_mark_num_dialog_cb;

    @Bind(R.id.hang_wait_ll)
    LinearLayout hang_wait_ll;
    @Bind(R.id.hang_wait_cb)
    CheckBox hang_wait_cb;

    @Bind(R.id.beauty_receipts_ll)
    LinearLayout beautyReceiptsLl;
    @Bind(R.id.beauty_receipts_cb)
    CheckBox beautyReceiptsCb;

    @Bind(R.id.combine_pay_change_cb)
    CheckBox combine_pay_change_cb; // 合并支付与找零

    @Bind(R.id.customer_balance_not_enough_warning_cb) //余额不足警告提醒
            CheckBox customer_balance_not_enough_warning_cb;

    @Bind(R.id.auto_get_only_hang_receipt_ll)
            LinearLayout auto_get_only_hang_receipt_ll;

    @Bind(R.id.auto_get_only_hang_receipt_cb)
            CheckBox auto_get_only_hang_receipt_cb;

    /**
     * These are cached copies of stored flags: loadSettings fills them before onCreateView sets
     * the boxes, and saveSettings overwrites them from the boxes before writing them to
     * SettingsStore.
     */
    private boolean tableNoChecked;
    private boolean deliveryTypeChecked;
    private boolean paymentNeedMarkNo;
    private boolean useReceiptRemarks;
    private boolean showCustomerSet;
    private boolean hangMarknoSet;//是否挂单需要单号

    /**
     * Only loadSettings sets this, and nothing clears it. saveSettings returns early while it is
     * false, which covers a save requested before onCreateView has bound the boxes.
     */
    private boolean isInited = false;
    private String[] startNumbers;


    @Override
    protected void loadSettings() {
        // setRetainInstance(true) keeps this fragment instance across configuration changes, so
        // its fields survive while the view is rebuilt.
        setRetainInstance(true);
        isInited = true;

        // block:加载 list 选项
        startNumbers = getResources().getStringArray(R.array.start_numbers);
        tableNoChecked = SettingsStore.getTableNoChecked();
        deliveryTypeChecked = SettingsStore.getDeliveryTypeChecked();
        paymentNeedMarkNo = SettingsStore.getPaymentNeedMarkNo();
        useReceiptRemarks = SettingsStore.getUseReceiptRemarks();
        showCustomerSet = SettingsStore.getShowCustomerSet();
        hangMarknoSet = SettingsStore.getHangMarknoSet();
    }


    @Override
    public void saveSettings() {
        if (!isInited) {
            return;
        }

        tableNoChecked = tableNoCb.isChecked();
        deliveryTypeChecked = deliveryTypeCb.isChecked();
        paymentNeedMarkNo = paymentNeedMarkNoPopCb.isChecked();
        useReceiptRemarks = useReceiptRemarksCb.isChecked();
        showCustomerSet = showCustomerSetCb.isChecked();
        hangMarknoSet = hangMarknoSetCb.isChecked();

        SettingsStore.setTableNoChecked(tableNoChecked);
        SettingsStore.setDeliveryTypeChecked(deliveryTypeChecked);
        SettingsStore.setPaymentNeedMarkNo(paymentNeedMarkNo);
        SettingsStore.setUseReceiptRemarks(useReceiptRemarks);
        SettingsStore.setShowCustomerSet(showCustomerSet);
        SettingsStore.setHangMarknoSet(hangMarknoSet);

        // The auto-finish box both updates the in-memory AppSettings.enableWeighedTicket and
        // persists the same value; onCreateView reads that flag back into the box.
        // enablePrintAfterPay below follows the same pattern.
        AppSettings.enableWeighedTicket = auto_finish_hang_mark_num_dialog_cb.isChecked();
        SettingsStore.setAutoFinishHangMarkNumDialog(AppSettings.enableWeighedTicket);

        SettingsStore.setHangWait(hang_wait_cb.isChecked());

        SettingsStore.setBeautyReceipts(beautyReceiptsCb.isChecked());

        SettingsStore.setCombinePayChange(combine_pay_change_cb.isChecked());

        // This box is stored inverted: checked saves false. onCreateView shows the negation of
        // the stored value to match.
        SettingsStore.setCustomerBalanceWarning(!customer_balance_not_enough_warning_cb.isChecked());

        AppSettings.enablePrintAfterPay=auto_get_only_hang_receipt_cb.isChecked();
        SettingsStore.setAutoGetOnlyHangReceipt(AppSettings.enablePrintAfterPay);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_order, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();
        loadSettings();
        deliveryTypeCb.setChecked(deliveryTypeChecked);
        paymentNeedMarkNoPopCb.setChecked(paymentNeedMarkNo);
        useReceiptRemarksCb.setChecked(useReceiptRemarks);

        // The listener is attached before tableNoCb.setChecked below. When that call changes the
        // box, a checked state enables paymentNeedMarkNoPopCb and an unchecked state disables it.
        // CompoundButton notifies only on an actual change.
        tableNoCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    paymentNeedMarkNoPopCb.setEnabled(true);
                } else {
                    paymentNeedMarkNoPopCb.setEnabled(false);
                }
            }
        });

        tableNoCb.setChecked(tableNoChecked);

        showCustomerSetCb.setChecked(showCustomerSet);


        // 售卖模式
        if (AppSettings.industryIndex == 0 || AppSettings.industryIndex == 7) {
            hangMarknoSetLl.setVisibility(View.VISIBLE);
            hangMarknoSetCb.setChecked(hangMarknoSet);
            auto_finish_hang_mark_num_dialog_ll.setVisibility(View.VISIBLE);
            // hangMarknoSetCb was checked before its listener exists, so the stored value is
            // applied directly. For example, when hangMarknoSet is false the auto-finish box is
            // unchecked and disabled, it is not restored below, and the next save writes false to
            // AppSettings.enableWeighedTicket even if that flag was true.
            setHangMarknoEnabled(hangMarknoSet);
            if (hangMarknoSet) {
                auto_finish_hang_mark_num_dialog_cb.setChecked(AppSettings.enableWeighedTicket);
            }
            hangMarknoSetCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setHangMarknoEnabled(isChecked);
                }
            });
        } else {
            // Other industries hide the auto-finish row but still load both boxes from their
            // stored values, so saveSettings writes those same values back unchanged.
            hangMarknoSetCb.setChecked(hangMarknoSet);
            auto_finish_hang_mark_num_dialog_cb.setChecked(AppSettings.enableWeighedTicket);
            auto_finish_hang_mark_num_dialog_ll.setVisibility(View.GONE);
        }


        if (AppSettings.industryIndex == 5) {
            deliveryLl.setVisibility(View.GONE);
        }

        hang_wait_cb.setChecked(SettingsStore.isRoundDown());

        if (AppSettings.industryIndex == 1 && AppSettings.managerCommFunction != 3) {
            hang_wait_ll.setVisibility(View.VISIBLE);
        } else {
            hang_wait_ll.setVisibility(View.GONE);
        }

        beautyReceiptsCb.setChecked(SettingsStore.getBeautyReceipts());
        if (AppSettings.industryIndex == 5) {
            beautyReceiptsLl.setVisibility(View.VISIBLE);

        } else {
            beautyReceiptsLl.setVisibility(View.GONE);
        }

        auto_get_only_hang_receipt_cb.setChecked(AppSettings.enablePrintAfterPay);
        if(AppSettings.industryIndex == 7){
            auto_get_only_hang_receipt_ll.setVisibility(View.VISIBLE);
        }else{
            auto_get_only_hang_receipt_ll.setVisibility(View.GONE);
        }

        combine_pay_change_cb.setChecked(SettingsStore.isLabelAutoPrint()); // 合并支付与找零

        // The box is shown checked when SettingsStore.isLabelPreview() is false, and saveSettings
        // writes the negation of the box when it saves.
        customer_balance_not_enough_warning_cb.setChecked(!SettingsStore.isLabelPreview()); // 余额不足警告提醒

        return rootView;
    }

    /**
     * Makes the auto-finish box depend on the hang mark-number box. Disabling also unchecks the
     * child box, so switching the parent off clears the child's saved value at the next save.
     * Enabling leaves the child's check state as it was.
     */
    private void setHangMarknoEnabled(boolean enabled) {
        if (enabled) {
            auto_finish_hang_mark_num_dialog_cb.setEnabled(true);
            auto_finish_hang_mark_num_dialog_ll.setEnabled(true);
        } else {
            auto_finish_hang_mark_num_dialog_cb.setChecked(false);
            auto_finish_hang_mark_num_dialog_cb.setEnabled(false);
            auto_finish_hang_mark_num_dialog_ll.setEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ButterKnife.unbind runs Order$$ViewBinder.unbind, which nulls every bound view field.
        ButterKnife.unbind(this);
    }

    @com.squareup.otto.Subscribe
    public void onSettingEvent(SettingEvent event) {
        event.getType();
    }

    @Override
    public boolean validateSelection() {
        return true;
    }

}

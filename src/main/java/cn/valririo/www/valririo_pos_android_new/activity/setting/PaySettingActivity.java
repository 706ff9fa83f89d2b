/*
 * Edits the checkout settings held in SettingsStore through a screen of checkboxes and value rows.
 * onCreate loads the stored values into fields, then pushes them into the bound widgets and adds
 * listeners that show, hide or enable dependent rows. Start-number and mark-number rows open
 * fragments, and the chosen values come back as SettingEvent posts that onSettingEvent writes into
 * fields and labels. Closing by tap or back press runs saveSettings, which reads the widgets and
 * fields, writes them to SettingsStore, and then calls AppSettings.loadExtraSettings. loadSettings
 * must run before any widget setup, because that setup reads the fields it fills.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.refactor.library.SmoothCheckBox;
import com.squareup.otto.Subscribe;

/**
 * 收银设置页面
 */
public class PaySettingActivity extends BaseActivity {

    @Bind(R.id.left_empty_ll)
    LinearLayout leftEmptyLl;
    @Bind(R.id.close_tv)
    TextView closeTv;

    @Bind(R.id.menu_ll)
    LinearLayout menuLl;
    @Bind(R.id.table_no_str_tv)
    TextView tableNoStrTv;
    @Bind(R.id.table_no_cb)
    CheckBox tableNoCb;
    @Bind(R.id.table_no_ll)
    LinearLayout tableNoLl;
    @Bind(R.id.delivery_type_cb)
    CheckBox deliveryTypeCb;
    @Bind(R.id.delivery_ll)
    LinearLayout deliveryLl;
    @Bind(R.id.show_customer_set_cb)
    CheckBox showCustomerSetCb;
    @Bind(R.id.show_customer_set_ll)
    LinearLayout showCustomerSetLl;
    @Bind(R.id.payment_need_markNo_pop_tv)
    TextView paymentNeedMarkNoPopTv;
    @Bind(R.id.payment_need_markNo_pop_cb)
    CheckBox paymentNeedMarkNoPopCb;
    @Bind(R.id.payment_need_markNo_pop_ll)
    LinearLayout paymentNeedMarkNoPopLl;
    @Bind(R.id.use_receipt_remarks_cb)
    CheckBox useReceiptRemarksCb;
    @Bind(R.id.use_default_markno_cb)
    CheckBox useDefaultMarknoCb;
    @Bind(R.id.start_num_tv)
    TextView startNumTv;
    @Bind(R.id.start_num_ll)
    LinearLayout startNumLl;
    @Bind(R.id.min_markno_tv)
    TextView minMarknoTv;
    @Bind(R.id.min_markno_ll)
    LinearLayout minMarknoLl;
    @Bind(R.id.max_markno_tv)
    TextView maxMarknoTv;
    @Bind(R.id.max_markno_ll)
    LinearLayout maxMarknoLl;
    @Bind(R.id.hang_markno_set_cb)
    CheckBox hangMarknoSetCb;
    @Bind(R.id.hang_markno_set_ll)
    LinearLayout hangMarknoSetLl;

    @Bind(R.id.content_ll)
    FrameLayout contentLl;
    @Bind(R.id.delivery_check_ll)
    LinearLayout deliveryCheckLl;
    @Bind(R.id.order_current_ll)
    LinearLayout orderCurrentLl;
    @Bind(R.id.order_take_ll)
    LinearLayout orderTakeLl;
    @Bind(R.id.order_send_ll)
    LinearLayout orderSendLl;
    @Bind(R.id.order_current_cb)
    SmoothCheckBox orderCurrentCb;
    @Bind(R.id.order_take_cb)
    SmoothCheckBox orderTakeCb;
    @Bind(R.id.order_send_cb)
    SmoothCheckBox orderSendCb;
    @Bind(R.id.combine_pay_change_cb)
    CheckBox combine_pay_change_cb;


    /**
     * Option labels from the start_numbers resource array, handed to StartNumSelector each time
     * the row is tapped.
     */
    private String[] startNumbers;
    /**
     * No widget holds this value; it changes only in loadSettings and in onSettingEvent type 1. A
     * value of 0 or less shows the not_use text.
     */
    private int startNum;
    /**
     * minMarkno and maxMarkno live only in fields that onSettingEvent updates, and saveSettings
     * writes these fields, not any widget.
     */
    private int minMarkno;
    private int maxMarkno;

    private boolean tableNo;
    private boolean deliveryType;
    private boolean orderCurrent;
    private boolean orderTake;
    private boolean orderSend;
    private boolean paymentNeedMarkNoPop;
    private boolean useReceiptRemarks;
    private boolean useDefaultMarkno;
    private boolean showCustomerSet;
    private boolean hangMarknoSet;
    /**
     * Set in loadSettings; until then saveSettings returns without touching SettingsStore.
     */
    private boolean isInited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_setting);
        // Must precede every widget access below, since the bound fields are null until this runs.
        ButterKnife.bind(this);

        // Registration lets onSettingEvent receive the values picked in the selector fragments
        // opened below.
        registerBus();
        loadSettings();

        // The listener is attached before setChecked so the stored value can drive
        // deliveryCheckLl; setChecked notifies only when the state changes, so a stored value
        // equal to the layout's initial state leaves the layout's visibility in place.
        deliveryTypeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    deliveryCheckLl.setVisibility(View.VISIBLE);
                } else {
                    deliveryCheckLl.setVisibility(View.GONE);
                }
            }
        });
        deliveryTypeCb.setChecked(deliveryType);

        orderCurrentCb.setChecked(orderCurrent);
        orderTakeCb.setChecked(orderTake);
        orderSendCb.setChecked(orderSend);

        paymentNeedMarkNoPopCb.setChecked(paymentNeedMarkNoPop);
        useReceiptRemarksCb.setChecked(useReceiptRemarks);


        // For example, a stored 5 shows "5", while 0 or a negative number shows the not_use
        // string.
        if (startNum > 0) {
            startNumTv.setText(startNum + "");
        } else {
            startNumTv.setText(R.string.not_use);
        }

        minMarknoTv.setText(minMarkno + "");
        maxMarknoTv.setText(maxMarkno + "");


        // Unchecking the table number only disables the pop-up checkbox without clearing it, so
        // saveSettings still stores that checkbox's checked state.
        tableNoCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    paymentNeedMarkNoPopCb.setEnabled(true);
                } else {
                    paymentNeedMarkNoPopCb.setEnabled(false);
                }
            }
        });
        tableNoCb.setChecked(tableNo);

        useDefaultMarknoCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    minMarknoLl.setVisibility(View.GONE);
                    maxMarknoLl.setVisibility(View.GONE);
                } else {
                    minMarknoLl.setVisibility(View.VISIBLE);
                    maxMarknoLl.setVisibility(View.VISIBLE);
                }
            }
        });
        useDefaultMarknoCb.setChecked(useDefaultMarkno);

        // Visibility is also set directly because setChecked above fires the listener only if the
        // state actually changed.
        if (useDefaultMarkno) {
            minMarknoLl.setVisibility(View.GONE);
            maxMarknoLl.setVisibility(View.GONE);
        } else {
            minMarknoLl.setVisibility(View.VISIBLE);
            maxMarknoLl.setVisibility(View.VISIBLE);
        }

        startNumLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 matches the branch in onSettingEvent that receives the chosen start
                // number; the current value is passed so the selector can start from it.
                StartNumSelector enableFragment = StartNumSelector.newInstance(1, startNumbers, startNum);
                replaceFragment(enableFragment);
            }
        });

        minMarknoLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both bounds are passed so the input can be checked against the other one; true
                // marks this as the minimum, matching the isValueBoolean branch in onSettingEvent.
                MarkNoInputFragment markNoInputFragment = MarkNoInputFragment.newInstance(getString(R.string.min_markno), minMarkno, maxMarkno, true);
                replaceFragment(markNoInputFragment);
            }
        });

        maxMarknoLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false marks the maximum, so the result lands in maxMarkno.
                MarkNoInputFragment markNoInputFragment = MarkNoInputFragment.newInstance(getString(R.string.max_markno), minMarkno, maxMarkno, false);
                replaceFragment(markNoInputFragment);
            }
        });

        showCustomerSetCb.setChecked(showCustomerSet);

        // The hang mark number row is shown and filled only when industryIndex is 0.
        // saveSettings still reads the checkbox either way.
        if (AppSettings.industryIndex == 0) {
            hangMarknoSetLl.setVisibility(View.VISIBLE);

            hangMarknoSetCb.setChecked(hangMarknoSet);
        }

        // The delivery row is hidden when industryIndex is 5.
        if (AppSettings.industryIndex == 5) {
            deliveryLl.setVisibility(View.GONE);
        }

        // Initialised from AppSettings.enableLabelAutoPrint, while saveSettings stores this
        // checkbox through SettingsStore.setCombinePayChange.
        combine_pay_change_cb.setChecked(AppSettings.enableLabelAutoPrint);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, including the return from a selector fragment or another
        // screen.
        applyImmersiveMode();
    }

    private void loadSettings() {
        // Set first, so saveSettings is allowed to write once loading has started.
        isInited = true;

        startNumbers = getResources().getStringArray(R.array.start_numbers);

        tableNo = SettingsStore.getTableNoChecked();
        deliveryType = SettingsStore.getDeliveryType();
        paymentNeedMarkNoPop = SettingsStore.getPaymentNeedMarkNoPop();
        useReceiptRemarks = SettingsStore.getUseReceiptRemarks();
        useDefaultMarkno = SettingsStore.getUseDefaultMarkno();
        startNum = SettingsStore.getStartNum();
        minMarkno = SettingsStore.getMinMarkno();
        maxMarkno = SettingsStore.getMaxMarkno();
        showCustomerSet = SettingsStore.getShowCustomerSet();
        hangMarknoSet = SettingsStore.getHangMarknoSet();
        orderCurrent = SettingsStore.getOrderCurrent();
        orderTake = SettingsStore.getOrderTake();
        orderSend = SettingsStore.getOrderSend();
    }

    @OnClick({R.id.left_empty_ll, R.id.close_tv})
    public void onViewClicked(View view) {
        // Both ids share one branch: save, then close the screen.
        switch (view.getId()) {
            case R.id.left_empty_ll:
            case R.id.close_tv:
                saveSettings();
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Saving comes before super, because super.onBackPressed finishes the activity and
        // onDestroy then nulls the bound widgets.
        saveSettings();
        super.onBackPressed();
    }

    /**
     * Widget states are copied into fields, then every field is written to SettingsStore;
     * startNum, minMarkno and maxMarkno come from fields that onSettingEvent set, not from
     * widgets.
     */
    public void saveSettings() {
        if (!isInited) {
            return;
        }

        tableNo = tableNoCb.isChecked();
        deliveryType = deliveryTypeCb.isChecked();
        orderCurrent = orderCurrentCb.isChecked();
        orderTake = orderTakeCb.isChecked();
        orderSend = orderSendCb.isChecked();
        paymentNeedMarkNoPop = paymentNeedMarkNoPopCb.isChecked();
        useReceiptRemarks = useReceiptRemarksCb.isChecked();
        useDefaultMarkno = useDefaultMarknoCb.isChecked();
        showCustomerSet = showCustomerSetCb.isChecked();
        hangMarknoSet = hangMarknoSetCb.isChecked();


        SettingsStore.setTableNoChecked(tableNo);
        SettingsStore.setDeliveryType(deliveryType);
        SettingsStore.setPaymentNeedMarkNoPop(paymentNeedMarkNoPop);
        SettingsStore.setUseReceiptRemarks(useReceiptRemarks);
        SettingsStore.setUseDefaultMarkno(useDefaultMarkno);
        SettingsStore.setStartNum(startNum);

        // Only a changed minimum is written, and the change also resets
        // GlobalState.pendingSyncCount to it; for example, stored 1 and new 100 writes 100 and
        // sets the count to 100, while an unchanged 1 leaves the count alone.
        if (SettingsStore.getMinMarkno() != minMarkno) {
            SettingsStore.setMinMarkno(minMarkno);
            GlobalState.pendingSyncCount = minMarkno;
        }

        SettingsStore.setMaxMarkno(maxMarkno);
        SettingsStore.setShowCustomerSet(showCustomerSet);
        SettingsStore.setHangMarknoSet(hangMarknoSet);
        SettingsStore.setOrderCurrent(orderCurrent);
        SettingsStore.setOrderTake(orderTake);
        SettingsStore.setOrderSend(orderSend);
        SettingsStore.setCombinePayChange((combine_pay_change_cb.isChecked()));

        // Called after all the writes, so it runs once the new values are already in
        // SettingsStore.
        AppSettings.loadExtraSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding nulls every bound widget field, so nothing may read them after this point.
        ButterKnife.unbind(this);
    }

    @Subscribe
    public void onSettingEvent(SettingEvent event) {
        int settingType = event.getType();

        // 1: start number chosen, 24: min/max mark number entered
        if (settingType == 1) {
            startNum = event.getValueInt();
            if (startNum > 0) {
                startNumTv.setText(startNum + "");
            } else {
                startNumTv.setText(R.string.not_use);
            }
        } else if (settingType == SettingEvent.TYPE_INPUT_MARKNO) {
            // The flag set when the input fragment was opened tells min from max: true for the
            // minimum row, false for the maximum row.
            if (event.isValueBoolean()) {
                minMarkno = event.getValueInt();

                minMarknoTv.setText(minMarkno + "");
            } else {
                maxMarkno = event.getValueInt();

                maxMarknoTv.setText(maxMarkno + "");
            }
        }
    }
}

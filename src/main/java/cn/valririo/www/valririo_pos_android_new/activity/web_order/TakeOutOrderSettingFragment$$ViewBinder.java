/*
 * Connects TakeOutOrderSettingFragment to its inflated layout. bind looks up eighteen views by id,
 * casts each one to its field type, and attaches click listeners to nine of them; every one of
 * those listeners forwards to the fragment's single onClick, which switches on the view id. unbind
 * sets the same eighteen fields back to null, so the fragment must not touch them after unbinding.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.refactor.library.SmoothCheckBox;

public class TakeOutOrderSettingFragment$$ViewBinder<T extends TakeOutOrderSettingFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.setting_tv, "field 'settingBtn' and method 'onClick'");
        target.settingBtn = (Button) finder.castView(view, R.id.setting_tv, "field 'settingBtn'");
        // The debouncing listener drops a click that follows another too quickly, so a double tap
        // reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.help_tv, "field 'helpBtn' and method 'onClick'");
        target.helpBtn = (Button) finder.castView(view, R.id.help_tv, "field 'helpBtn'");
        // The settings and help tabs share one handler; onClick tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The two containers get no listener; onClick only changes their visibility when the tabs
        // switch.
        target.settingLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.setting_ll, "field 'settingLl'"), R.id.setting_ll, "field 'settingLl'");
        target.helpLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.help_ll, "field 'helpLl'"), R.id.help_ll, "field 'helpLl'");
        view = (View) finder.findRequiredView(source, R.id.close_ib, "field 'closeBtn' and method 'onClick'");
        target.closeBtn = (ImageButton) finder.castView(view, R.id.close_ib, "field 'closeBtn'");
        // Routed like the others; onClick dismisses the dialog for this id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.setting_auto_cb, "field 'settingAntoCb' and method 'onClick'");
        target.settingAntoCb = (CheckBox) finder.castView(view, R.id.setting_auto_cb, "field 'settingAntoCb'");
        // The master auto switch forwards its click after it has toggled itself, so onClick sees
        // its new checked state.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.receive_checkbox, "field 'receiveCb' and method 'onClick'");
        target.receiveCb = (SmoothCheckBox) finder.castView(view, R.id.receive_checkbox, "field 'receiveCb'");
        // The four auto-option boxes each forward to onClick, which flips them and updates the
        // master switch.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.kds_checkbox, "field 'kdsCb' and method 'onClick'");
        target.kdsCb = (SmoothCheckBox) finder.castView(view, R.id.kds_checkbox, "field 'kdsCb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.delivery_checkbox, "field 'deliveryCb' and method 'onClick'");
        target.deliveryCb = (SmoothCheckBox) finder.castView(view, R.id.delivery_checkbox, "field 'deliveryCb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.checkout_checkbox, "field 'checkoutCb' and method 'onClick'");
        target.checkoutCb = (SmoothCheckBox) finder.castView(view, R.id.checkout_checkbox, "field 'checkoutCb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.receiveTakeoutSettingLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.receive_takeout_setting_ll, "field 'receiveTakeoutSettingLl'"), R.id.receive_takeout_setting_ll, "field 'receiveTakeoutSettingLl'");
        view = (View) finder.findRequiredView(source, R.id.takeout_setting_cb, "field 'takeoutSettingCb' and method 'onClick'");
        target.takeoutSettingCb = (CheckBox) finder.castView(view, R.id.takeout_setting_cb, "field 'takeoutSettingCb'");
        // The polling checkbox is wired to onClick, but its value only takes effect when the
        // settings are saved on dismiss.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // From here on, the containers and checkboxes get no listener; those checkboxes toggle on
        // their own, and their values are read on save.
        target.koubeiHexiaoLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.koubei_hexiao_ll, "field 'koubeiHexiaoLl'"), R.id.koubei_hexiao_ll, "field 'koubeiHexiaoLl'");
        target.koubeiHexiaoCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.koubei_hexiao_cb, "field 'koubeiHexiaoCb'"), R.id.koubei_hexiao_cb, "field 'koubeiHexiaoCb'");
        target.orderPromptLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.order_prompt_ll, "field 'orderPromptLl'"), R.id.order_prompt_ll, "field 'orderPromptLl'");
        target.orderPromptCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.order_prompt_cb, "field 'orderPromptCb'"), R.id.order_prompt_cb, "field 'orderPromptCb'");
        target.printReceiptLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.print_receipt_ll, "field 'printReceiptLl'"), R.id.print_receipt_ll, "field 'printReceiptLl'");
        target.printReceiptCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.print_receipt_cb, "field 'printReceiptCb'"), R.id.print_receipt_cb, "field 'printReceiptCb'");
    }

    /**
     * Clears each field that bind assigned; after this the fragment's view fields are null until
     * bind runs again.
     */
    @Override
    public void unbind(T target) {
        target.settingBtn = null;
        target.helpBtn = null;
        target.settingLl = null;
        target.helpLl = null;
        target.closeBtn = null;
        target.settingAntoCb = null;
        target.receiveCb = null;
        target.kdsCb = null;
        target.deliveryCb = null;
        target.checkoutCb = null;
        target.receiveTakeoutSettingLl = null;
        target.takeoutSettingCb = null;
        target.koubeiHexiaoLl = null;
        target.koubeiHexiaoCb = null;
        target.orderPromptLl = null;
        target.orderPromptCb = null;
        target.printReceiptLl = null;
        target.printReceiptCb = null;
    }
}

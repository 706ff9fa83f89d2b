/*
 * Connects a General fragment to the views of its settings layout. bind looks up each required
 * view by resource id, casts it to the type of the matching field and stores it on the target.
 * Fifteen row containers also get a debouncing click listener that forwards to target.onClick.
 * unbind later sets every field back to null. General calls ButterKnife.bind in onCreateView,
 * which reaches this binder, so that must happen before loadSettings or refreshViews touch any
 * field. General calls ButterKnife.unbind in onDestroyView.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class General$$ViewBinder<T extends General> implements ButterKnife.ViewBinder<T> {
    /**
     * Runs each time General inflates its layout. source is the root view passed in from
     * onCreateView, and finder resolves every id against it. Every lookup is required, so a layout
     * without one of these ids makes bind throw part-way through. The fields assigned before the
     * failure stay set.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Every lookup follows the same two steps. findRequiredView fetches the view by id and
        // uses the quoted text only in its failure message. castView then converts the view to the
        // field's declared type (EditText here), failing with the same text if the view is of
        // another type.
        target.storeNameEt = finder.castView((View) finder.findRequiredView(source, R.id.store_name_et, "field 'storeNameEt'"), R.id.store_name_et, "field 'storeNameEt'");
        target.storeAddressEt = finder.castView((View) finder.findRequiredView(source, R.id.store_address_et, "field 'storeAddressEt'"), R.id.store_address_et, "field 'storeAddressEt'");
        target.storePhoneEt = finder.castView((View) finder.findRequiredView(source, R.id.store_phone_et, "field 'storePhoneEt'"), R.id.store_phone_et, "field 'storePhoneEt'");
        target.storePromotionEt = finder.castView((View) finder.findRequiredView(source, R.id.store_promotion_et, "field 'storePromotionEt'"), R.id.store_promotion_et, "field 'storePromotionEt'");
        // The checkboxes bound from here on are only read, never listened to, in this binder.
        // General reads their checked state in saveSettings, and refreshViews sets it.
        target.combineCb = finder.castView((View) finder.findRequiredView(source, R.id.combine_cb, "field 'combineCb'"), R.id.combine_cb, "field 'combineCb'");
        target.netOrderRewarningCb = finder.castView((View) finder.findRequiredView(source, R.id.net_order_rewarning_cb, "field 'netOrderRewarningCb'"), R.id.net_order_rewarning_cb, "field 'netOrderRewarningCb'");
        target.scanCb = finder.castView((View) finder.findRequiredView(source, R.id.scan_cb, "field 'scanCb'"), R.id.scan_cb, "field 'scanCb'");
        target.guiderCb = finder.castView((View) finder.findRequiredView(source, R.id.guider_cb, "field 'guiderCb'"), R.id.guider_cb, "field 'guiderCb'");
        target.needBarcodeCb = finder.castView((View) finder.findRequiredView(source, R.id.need_barcode_cb, "field 'needBarcodeCb'"), R.id.need_barcode_cb, "field 'needBarcodeCb'");
        target.searchAutoAddCb = finder.castView((View) finder.findRequiredView(source, R.id.search_auto_add_cb, "field 'searchAutoAddCb'"), R.id.search_auto_add_cb, "field 'searchAutoAddCb'");
        target.onlinePayUseScannerCb = finder.castView((View) finder.findRequiredView(source, R.id.online_pay_use_scanner_cb, "field 'onlinePayUseScannerCb'"), R.id.online_pay_use_scanner_cb, "field 'onlinePayUseScannerCb'");
        target.useRevolvingCb = finder.castView((View) finder.findRequiredView(source, R.id.use_revolving_cb, "field 'useRevolvingCb'"), R.id.use_revolving_cb, "field 'useRevolvingCb'");
        // The text views bound here show labels that General picks from string arrays by index, in
        // refreshViews and again in onSettingEvent.
        target.symbolTv = finder.castView((View) finder.findRequiredView(source, R.id.symbol_tv, "field 'symbolTv'"), R.id.symbol_tv, "field 'symbolTv'");
        target.checkNetPrinterByCmdCb = finder.castView((View) finder.findRequiredView(source, R.id.check_net_printer_by_cmd_cb, "field 'checkNetPrinterByCmdCb'"), R.id.check_net_printer_by_cmd_cb, "field 'checkNetPrinterByCmdCb'");
        target.receiptFeedbackCb = finder.castView((View) finder.findRequiredView(source, R.id.receipt_feedback_cb, "field 'receiptFeedbackCb'"), R.id.receipt_feedback_cb, "field 'receiptFeedbackCb'");
        target.netTypeTv = finder.castView((View) finder.findRequiredView(source, R.id.net_type_tv, "field 'netTypeTv'"), R.id.net_type_tv, "field 'netTypeTv'");
        target.scaleDigitTv = finder.castView((View) finder.findRequiredView(source, R.id.scale_digit_tv, "field 'scaleDigitTv'"), R.id.scale_digit_tv, "field 'scaleDigitTv'");
        // One local is reused for every row that needs both a stored field and a listener, so the
        // listener goes onto the same view instance that is stored.
        View view;
        // The description names both the field and the onClick method because this id serves both.
        // A missing view is reported with that wording.
        view = (View) finder.findRequiredView(source, R.id.symbol_ll, "field 'symbolLl' and method 'onClick'");
        target.symbolLl = finder.castView(view, R.id.symbol_ll, "field 'symbolLl'");
        // The debouncing listener drops a click that arrives while an earlier click from any such
        // listener has not yet been re-enabled by the reset it posts. A quick double tap on a row
        // therefore yields one onClick call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // target is the final parameter captured by the anonymous class. General.onClick
                // switches on v.getId(), so all rows share one handler and the id alone chooses
                // what opens.
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.net_type_ll, "field 'netTypeLl' and method 'onClick'");
        target.netTypeLl = finder.castView(view, R.id.net_type_ll, "field 'netTypeLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.scale_digit_ll, "field 'scaleDigitLl' and method 'onClick'");
        target.scaleDigitLl = finder.castView(view, R.id.scale_digit_ll, "field 'scaleDigitLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.notifyIntervalTv = finder.castView((View) finder.findRequiredView(source, R.id.notify_interval_tv, "field 'notifyIntervalTv'"), R.id.notify_interval_tv, "field 'notifyIntervalTv'");
        view = (View) finder.findRequiredView(source, R.id.notify_interval_ll, "field 'notifyIntervalLl' and method 'onClick'");
        target.notifyIntervalLl = finder.castView(view, R.id.notify_interval_ll, "field 'notifyIntervalLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.productShowTypeTv = finder.castView((View) finder.findRequiredView(source, R.id.product_show_type_tv, "field 'productShowTypeTv'"), R.id.product_show_type_tv, "field 'productShowTypeTv'");
        view = (View) finder.findRequiredView(source, R.id.main_product_show_type_ll, "field 'mainProductShowTypeLl' and method 'onClick'");
        target.mainProductShowTypeLl = finder.castView(view, R.id.main_product_show_type_ll, "field 'mainProductShowTypeLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.textView = finder.castView((View) finder.findRequiredView(source, R.id.textView, "field 'textView'"), R.id.textView, "field 'textView'");
        target.paymentConfigTv = finder.castView((View) finder.findRequiredView(source, R.id.payment_config_tv, "field 'paymentConfigTv'"), R.id.payment_config_tv, "field 'paymentConfigTv'");
        // General hides this row for one company value, but it is still bound and gets a listener
        // here; visibility has no effect on binding.
        view = (View) finder.findRequiredView(source, R.id.payment_config_ll, "field 'paymentConfigLl' and method 'onClick'");
        target.paymentConfigLl = finder.castView(view, R.id.payment_config_ll, "field 'paymentConfigLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.guiderNoticeCb = finder.castView((View) finder.findRequiredView(source, R.id.guider_notice_cb, "field 'guiderNoticeCb'"), R.id.guider_notice_cb, "field 'guiderNoticeCb'");
        target.customerBirthdayTv = finder.castView((View) finder.findRequiredView(source, R.id.customer_birthday_tv, "field 'customerBirthdayTv'"), R.id.customer_birthday_tv, "field 'customerBirthdayTv'");
        target.customerBirthdayCb = finder.castView((View) finder.findRequiredView(source, R.id.customer_birthday_cb, "field 'customerBirthdayCb'"), R.id.customer_birthday_cb, "field 'customerBirthdayCb'");
        target.shelfLifeTv = finder.castView((View) finder.findRequiredView(source, R.id.shelf_life_tv, "field 'shelfLifeTv'"), R.id.shelf_life_tv, "field 'shelfLifeTv'");
        target.shelfLifeCb = finder.castView((View) finder.findRequiredView(source, R.id.shelf_life_cb, "field 'shelfLifeCb'"), R.id.shelf_life_cb, "field 'shelfLifeCb'");
        // This row container and the next checkbox get no listener. General makes the row visible
        // for one company value, and it sets the checkbox only while that row is visible.
        target.useExternalScanLl = finder.castView((View) finder.findRequiredView(source, R.id.use_external_scan_ll, "field 'useExternalScanLl'"), R.id.use_external_scan_ll, "field 'useExternalScanLl'");
        // The field name euseExternalScanCb differs from its id external_scan_cb. The failure text
        // carries the field name, so look up the id by this line, not by the name.
        target.euseExternalScanCb = finder.castView((View) finder.findRequiredView(source, R.id.external_scan_cb, "field 'euseExternalScanCb'"), R.id.external_scan_cb, "field 'euseExternalScanCb'");
        view = (View) finder.findRequiredView(source, R.id.customer_birthday_ll, "field 'customerBirthdayLl' and method 'onClick'");
        target.customerBirthdayLl = finder.castView(view, R.id.customer_birthday_ll, "field 'customerBirthdayLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.shelf_life_ll, "field 'shelfLifeLl' and method 'onClick'");
        target.shelfLifeLl = finder.castView(view, R.id.shelf_life_ll, "field 'shelfLifeLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.maxErrorAmountTv = finder.castView((View) finder.findRequiredView(source, R.id.max_error_amount_tv, "field 'maxErrorAmountTv'"), R.id.max_error_amount_tv, "field 'maxErrorAmountTv'");
        view = (View) finder.findRequiredView(source, R.id.max_error_amount_ll, "field 'maxErrorAmountLl' and method 'onClick'");
        target.maxErrorAmountLl = finder.castView(view, R.id.max_error_amount_ll, "field 'maxErrorAmountLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // These two are bound without a click listener. Changes to this checkbox are picked up by
        // the OnCheckedChangeListener that General.refreshViews installs for one company value.
        target.tyroLl = finder.castView((View) finder.findRequiredView(source, R.id.tyro_ll, "field 'tyroLl'"), R.id.tyro_ll, "field 'tyroLl'");
        target.tyroCb = finder.castView((View) finder.findRequiredView(source, R.id.tyro_cb, "field 'tyroCb'"), R.id.tyro_cb, "field 'tyroCb'");
        view = (View) finder.findRequiredView(source, R.id.tyro_pair_ll, "field 'tyroPairLl' and method 'onClick'");
        target.tyroPairLl = finder.castView(view, R.id.tyro_pair_ll, "field 'tyroPairLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tyroSurchargeCb = finder.castView((View) finder.findRequiredView(source, R.id.tyro_surcharge_cb, "field 'tyroSurchargeCb'"), R.id.tyro_surcharge_cb, "field 'tyroSurchargeCb'");
        view = (View) finder.findRequiredView(source, R.id.tyro_logging_ll, "field 'tyroLoggingLl' and method 'onClick'");
        target.tyroLoggingLl = finder.castView(view, R.id.tyro_logging_ll, "field 'tyroLoggingLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tyroSurchargeLl = finder.castView((View) finder.findRequiredView(source, R.id.tyro_surcharge_ll, "field 'tyroSurchargeLl'"), R.id.tyro_surcharge_ll, "field 'tyroSurchargeLl'");
        // A tap on this row leaves the screen for a separate activity instead of swapping a
        // fragment; General.onClick holds that case.
        view = (View) finder.findRequiredView(source, R.id.world_pay_ll, "field 'world_pay_ll' and method 'onClick'");
        target.world_pay_ll = finder.castView(view, R.id.world_pay_ll, "field 'world_pay_ll'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.laneId_tv = finder.castView((View) finder.findRequiredView(source, R.id.laneId_tv, "field 'laneId_tv'"), R.id.laneId_tv, "field 'laneId_tv'");
        view = (View) finder.findRequiredView(source, R.id.ticket_save_time_ll, "field 'ticketSaveTimeLl' and method 'onClick'");
        target.ticketSaveTimeLl = finder.castView(view, R.id.ticket_save_time_ll, "field 'ticketSaveTimeLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.ticketSaveTimeTv = finder.castView((View) finder.findRequiredView(source, R.id.ticket_save_time_tv, "field 'ticketSaveTimeTv'"), R.id.ticket_save_time_tv, "field 'ticketSaveTimeTv'");
        target.alipayBrushFaceCb = finder.castView((View) finder.findRequiredView(source, R.id.alipay_brush_face_cb, "field 'alipayBrushFaceCb'"), R.id.alipay_brush_face_cb, "field 'alipayBrushFaceCb'");
        target.alipayBrushFaceLl = finder.castView((View) finder.findRequiredView(source, R.id.alipay_brush_face_ll, "field 'alipayBrushFaceLl'"), R.id.alipay_brush_face_ll, "field 'alipayBrushFaceLl'");
        target.wholesaleModeLl = finder.castView((View) finder.findRequiredView(source, R.id.wholesale_mode_ll, "field 'wholesaleModeLl'"), R.id.wholesale_mode_ll, "field 'wholesaleModeLl'");
        target.wholesaleModeCb = finder.castView((View) finder.findRequiredView(source, R.id.wholesale_mode_cb, "field 'wholesaleModeCb'"), R.id.wholesale_mode_cb, "field 'wholesaleModeCb'");
        target.payVoiceLl = finder.castView((View) finder.findRequiredView(source, R.id.pay_voice_ll, "field 'payVoiceLl'"), R.id.pay_voice_ll, "field 'payVoiceLl'");
        target.payVoiceCb = finder.castView((View) finder.findRequiredView(source, R.id.pay_voice_cb, "field 'payVoiceCb'"), R.id.pay_voice_cb, "field 'payVoiceCb'");
        view = (View) finder.findRequiredView(source, R.id.tyro_receipt_ll, "field 'tyro_receipt_ll' and method 'onClick'");
        target.tyro_receipt_ll = finder.castView(view, R.id.tyro_receipt_ll, "field 'tyro_receipt_ll'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tyro_receipt_cb = finder.castView((View) finder.findRequiredView(source, R.id.tyro_receipt_cb, "field 'tyro_receipt_cb'"), R.id.tyro_receipt_cb, "field 'tyro_receipt_cb'");
        view = (View) finder.findRequiredView(source, R.id.tyro_report_ll, "field 'tyroReportLl' and method 'onClick'");
        target.tyroReportLl = finder.castView(view, R.id.tyro_report_ll, "field 'tyroReportLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // These are the last lookups in bind. Both belong to a row that General shows only when
        // AppSettings.industryIndex is 0.
        target.payOnMainLl = finder.castView((View) finder.findRequiredView(source, R.id.pay_on_main_ll, "field 'payOnMainLl'"), R.id.pay_on_main_ll, "field 'payOnMainLl'");
        target.payOnMainCb = finder.castView((View) finder.findRequiredView(source, R.id.pay_on_main_cb, "field 'payOnMainCb'"), R.id.pay_on_main_cb, "field 'payOnMainCb'");
    }

    /**
     * Called through ButterKnife.unbind from General.onDestroyView. It only clears fields and does
     * not remove the click listeners that bind put on the views.
     */
    @Override
    public void unbind(T target) {
        // General calls setRetainInstance(true), so the same target can outlive its view. Nulling
        // every field stops it holding the old views, and the next bind fills them again from a
        // fresh layout.
        target.storeNameEt = null;
        target.storeAddressEt = null;
        target.storePhoneEt = null;
        target.storePromotionEt = null;
        target.combineCb = null;
        target.netOrderRewarningCb = null;
        target.scanCb = null;
        target.guiderCb = null;
        target.needBarcodeCb = null;
        target.searchAutoAddCb = null;
        target.onlinePayUseScannerCb = null;
        target.useRevolvingCb = null;
        target.symbolTv = null;
        target.checkNetPrinterByCmdCb = null;
        target.receiptFeedbackCb = null;
        target.netTypeTv = null;
        target.scaleDigitTv = null;
        // The listener rows are cleared like the rest. On the target, all fields are valid only
        // between a bind and the following unbind.
        target.symbolLl = null;
        target.netTypeLl = null;
        target.scaleDigitLl = null;
        target.notifyIntervalTv = null;
        target.notifyIntervalLl = null;
        target.productShowTypeTv = null;
        target.mainProductShowTypeLl = null;
        target.textView = null;
        target.paymentConfigTv = null;
        target.paymentConfigLl = null;
        target.guiderNoticeCb = null;
        target.customerBirthdayTv = null;
        target.customerBirthdayCb = null;
        target.shelfLifeTv = null;
        target.shelfLifeCb = null;
        target.useExternalScanLl = null;
        target.euseExternalScanCb = null;
        target.customerBirthdayLl = null;
        target.shelfLifeLl = null;
        target.maxErrorAmountTv = null;
        target.maxErrorAmountLl = null;
        target.tyroLl = null;
        target.tyroCb = null;
        target.tyroPairLl = null;
        target.tyroSurchargeCb = null;
        target.tyroLoggingLl = null;
        target.tyroSurchargeLl = null;
        target.world_pay_ll = null;
        target.laneId_tv = null;
        target.ticketSaveTimeLl = null;
        target.ticketSaveTimeTv = null;
        target.alipayBrushFaceCb = null;
        target.alipayBrushFaceLl = null;
        target.wholesaleModeLl = null;
        target.wholesaleModeCb = null;
        target.payVoiceLl = null;
        target.payVoiceCb = null;
        target.tyro_receipt_ll = null;
        target.tyro_receipt_cb = null;
        target.tyroReportLl = null;
        target.payOnMainLl = null;
        target.payOnMainCb = null;
    }
}

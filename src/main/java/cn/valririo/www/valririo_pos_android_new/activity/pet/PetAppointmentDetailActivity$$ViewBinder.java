/*
 * Connects the activity's fields and click handling to its inflated layout. bind looks up each
 * view by resource id in source, casts it to the field's type and stores it on target. For 14 of
 * the views it also attaches a debounced click listener that passes the clicked view to
 * target.onViewClicked, which tells the views apart by id. unbind sets every field that bind
 * filled back to null. Every lookup is required, so bind must run after the layout is set; the
 * activity calls it through ButterKnife.bind(this) right after setContentView.
 */
package cn.valririo.www.valririo_pos_android_new.activity.pet;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.view.PredicateLayout;
import cn.refactor.library.SmoothCheckBox;

/**
 * T is bounded by the activity type so the binder can write its fields directly. Sharing the
 * activity's package is what gives it access to those package-private fields.
 */
public class PetAppointmentDetailActivity$$ViewBinder<T extends PetAppointmentDetailActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each quoted string names the field, and the method when there is one. It is only used in the
     * error raised when a view is missing or has the wrong type. A layout change that drops or
     * retypes one of these ids therefore fails here, at bind time, and not later as a null field.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.titleTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        // One local is reused for every view that also gets a click listener. Each listener
        // captures target and receives the clicked view as its argument, so reassigning this local
        // does not change which view an earlier listener serves.
        View view;
        view = (View) finder.findRequiredView(source, R.id.close_btn, "field 'closeBtn' and method 'onViewClicked'");
        target.closeBtn = (ImageButton) finder.castView(view, R.id.close_btn, "field 'closeBtn'");
        // ButterKnife's DebouncingOnClickListener ignores clicks on any debounced view until a
        // re-enable it posts to the main thread has run, so a double tap reaches onViewClicked
        // once. The activity also runs its own KeyboardUtil.isFastClick check on top of this.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All 14 listeners call this same method, which switches on v's id to pick the
                // action.
                target.onViewClicked(v);
            }
        });
        target.inputCustomerPhoneTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.input_customer_phone_tv, "field 'inputCustomerPhoneTv'"), R.id.input_customer_phone_tv, "field 'inputCustomerPhoneTv'");
        target.inputCustomerPhoneIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.input_customer_phone_iv, "field 'inputCustomerPhoneIv'"), R.id.input_customer_phone_iv, "field 'inputCustomerPhoneIv'");
        target.inputCustomerNameTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.input_customer_name_tv, "field 'inputCustomerNameTv'"), R.id.input_customer_name_tv, "field 'inputCustomerNameTv'");
        view = (View) finder.findRequiredView(source, R.id.choose_pet_project_ll, "field 'choosePetProjectLl' and method 'onViewClicked'");
        target.choosePetProjectLl = (LinearLayout) finder.castView(view, R.id.choose_pet_project_ll, "field 'choosePetProjectLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.symbolTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.symbol_tv, "field 'symbolTv'"), R.id.symbol_tv, "field 'symbolTv'");
        target.inputPrepayamountEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.input_prepayamount_et, "field 'inputPrepayamountEt'"), R.id.input_prepayamount_et, "field 'inputPrepayamountEt'");
        target.chooseGuiderTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.choose_guider_tv, "field 'chooseGuiderTv'"), R.id.choose_guider_tv, "field 'chooseGuiderTv'");
        view = (View) finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl' and method 'onViewClicked'");
        target.guiderLl = (LinearLayout) finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The guiderViewLine field is a plain View, so this is the one lookup that needs no
        // castView.
        target.guiderViewLine = (View) finder.findRequiredView(source, R.id.guider_view_line, "field 'guiderViewLine'");
        target.remarkEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt'"), R.id.remark_et, "field 'remarkEt'");
        target.tagPl = (PredicateLayout) finder.castView((View) finder.findRequiredView(source, R.id.tag_pl, "field 'tagPl'"), R.id.tag_pl, "field 'tagPl'");
        view = (View) finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onViewClicked'");
        target.cancelBtn = (Button) finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onViewClicked'");
        target.okBtn = (Button) finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // addAppointmentLl and editAppointmentLl get no listener. The activity only toggles their
        // visibility to switch between the cancel/OK row and the modify/delete/print/finish row.
        target.addAppointmentLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.add_appointment_ll, "field 'addAppointmentLl'"), R.id.add_appointment_ll, "field 'addAppointmentLl'");
        view = (View) finder.findRequiredView(source, R.id.mdf_btn, "field 'mdfBtn' and method 'onViewClicked'");
        target.mdfBtn = (Button) finder.castView(view, R.id.mdf_btn, "field 'mdfBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.delete_btn, "field 'deleteBtn' and method 'onViewClicked'");
        target.deleteBtn = (Button) finder.castView(view, R.id.delete_btn, "field 'deleteBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.print_btn, "field 'printBtn' and method 'onViewClicked'");
        target.printBtn = (Button) finder.castView(view, R.id.print_btn, "field 'printBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.finish_btn, "field 'finishBtn' and method 'onViewClicked'");
        target.finishBtn = (Button) finder.castView(view, R.id.finish_btn, "field 'finishBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.editAppointmentLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.edit_appointment_ll, "field 'editAppointmentLl'"), R.id.edit_appointment_ll, "field 'editAppointmentLl'");
        target.petNameTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.pet_name_tv, "field 'petNameTv'"), R.id.pet_name_tv, "field 'petNameTv'");
        view = (View) finder.findRequiredView(source, R.id.chooset_pet_ll, "field 'choosetPetLl' and method 'onViewClicked'");
        target.choosetPetLl = (LinearLayout) finder.castView(view, R.id.chooset_pet_ll, "field 'choosetPetLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.startDatetimeTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.start_datetime_tv, "field 'startDatetimeTv'"), R.id.start_datetime_tv, "field 'startDatetimeTv'");
        view = (View) finder.findRequiredView(source, R.id.start_datetime_ll, "field 'startDatetimeLl' and method 'onViewClicked'");
        target.startDatetimeLl = (LinearLayout) finder.castView(view, R.id.start_datetime_ll, "field 'startDatetimeLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.endDatetimeTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.end_datetime_tv, "field 'endDatetimeTv'"), R.id.end_datetime_tv, "field 'endDatetimeTv'");
        view = (View) finder.findRequiredView(source, R.id.end_datetime_ll, "field 'endDatetimeLl' and method 'onViewClicked'");
        target.endDatetimeLl = (LinearLayout) finder.castView(view, R.id.end_datetime_ll, "field 'endDatetimeLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.originalAmountTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.original_amount_tv, "field 'originalAmountTv'"), R.id.original_amount_tv, "field 'originalAmountTv'");
        target.petNameIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.pet_name_iv, "field 'petNameIv'"), R.id.pet_name_iv, "field 'petNameIv'");
        target.chooseTimeLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.choose_time_ll, "field 'chooseTimeLl'"), R.id.choose_time_ll, "field 'chooseTimeLl'");
        target.choosePetProjectIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.choose_pet_project_iv, "field 'choosePetProjectIv'"), R.id.choose_pet_project_iv, "field 'choosePetProjectIv'");
        target.chooseGuiderIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.choose_guider_iv, "field 'chooseGuiderIv'"), R.id.choose_guider_iv, "field 'chooseGuiderIv'");
        target.contentLl = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'"), R.id.content_ll, "field 'contentLl'");
        view = (View) finder.findRequiredView(source, R.id.input_customer_phone_ll, "field 'inputCustomerPhoneLl' and method 'onViewClicked'");
        target.inputCustomerPhoneLl = (LinearLayout) finder.castView(view, R.id.input_customer_phone_ll, "field 'inputCustomerPhoneLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The activity reads printCb after a successful add to decide whether to print the
        // appointment.
        target.printCb = (SmoothCheckBox) finder.castView((View) finder.findRequiredView(source, R.id.print_cb, "field 'printCb'"), R.id.print_cb, "field 'printCb'");
        target.printLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.print_ll, "field 'printLl'"), R.id.print_ll, "field 'printLl'");
        target.petProjectPl = (PredicateLayout) finder.castView((View) finder.findRequiredView(source, R.id.pet_project_pl, "field 'petProjectPl'"), R.id.pet_project_pl, "field 'petProjectPl'");
        target.petProductPl = (PredicateLayout) finder.castView((View) finder.findRequiredView(source, R.id.pet_product_pl, "field 'petProductPl'"), R.id.pet_product_pl, "field 'petProductPl'");
        target.choosePetProductIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.choose_pet_product_iv, "field 'choosePetProductIv'"), R.id.choose_pet_product_iv, "field 'choosePetProductIv'");
        view = (View) finder.findRequiredView(source, R.id.choose_pet_product_ll, "field 'choosePetProductLl' and method 'onViewClicked'");
        target.choosePetProductLl = (LinearLayout) finder.castView(view, R.id.choose_pet_product_ll, "field 'choosePetProductLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * Clears the same 40 fields that bind set, so the activity no longer holds its views. Click
     * listeners already set on the views are not removed here.
     */
    @Override
    public void unbind(T target) {
        target.titleTv = null;
        target.closeBtn = null;
        target.inputCustomerPhoneTv = null;
        target.inputCustomerPhoneIv = null;
        target.inputCustomerNameTv = null;
        target.choosePetProjectLl = null;
        target.symbolTv = null;
        target.inputPrepayamountEt = null;
        target.chooseGuiderTv = null;
        target.guiderLl = null;
        target.guiderViewLine = null;
        target.remarkEt = null;
        target.tagPl = null;
        target.cancelBtn = null;
        target.okBtn = null;
        target.addAppointmentLl = null;
        target.mdfBtn = null;
        target.deleteBtn = null;
        target.printBtn = null;
        target.finishBtn = null;
        target.editAppointmentLl = null;
        target.petNameTv = null;
        target.choosetPetLl = null;
        target.startDatetimeTv = null;
        target.startDatetimeLl = null;
        target.endDatetimeTv = null;
        target.endDatetimeLl = null;
        target.originalAmountTv = null;
        target.petNameIv = null;
        target.chooseTimeLl = null;
        target.choosePetProjectIv = null;
        target.chooseGuiderIv = null;
        target.contentLl = null;
        target.inputCustomerPhoneLl = null;
        target.printCb = null;
        target.printLl = null;
        target.petProjectPl = null;
        target.petProductPl = null;
        target.choosePetProductIv = null;
        target.choosePetProductLl = null;
    }
}

/*
 * Connects the appointment detail fragment to its inflated layout. bind looks up each view by id,
 * casts it to the field's widget type and stores it on the target. It then attaches listeners that
 * send clicks to onViewClicked and touches to onViewTouch. unbind undoes only the field
 * assignments, setting every bound field back to null. ButterKnife reaches this class through the
 * fragment's ButterKnife.bind and ButterKnife.unbind calls, so the fields hold views only between
 * those two calls.
 */
package cn.valririo.www.valririo_pos_android_new.activity.appointment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * The generic bound lets one binder serve the fragment and any subclass, because the fields are
 * set through the target reference rather than a concrete type.
 */
public class AppointmentDetialFragment$$ViewBinder<T extends AppointmentDetialFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Runs once per inflation. The source is the root view that the fragment passes to
     * ButterKnife.bind. Each findRequiredView fails at bind time if its id is absent from the
     * layout, and the quoted text names the field in that error. A layout change that drops one of
     * these ids therefore breaks the screen as soon as it opens.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Fields without a listener need only the lookup and cast; castView checks that the view
        // really is the declared widget type.
        target.titleTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        // For views that carry a listener, the found view is kept in a local first so the same
        // instance can both fill the field and receive the listener.
        View view = (View) finder.findRequiredView(source, R.id.close_btn, "field 'closeBtn' and method 'onViewClicked'");
        target.closeBtn = (ImageButton) finder.castView(view, R.id.close_btn, "field 'closeBtn'");
        // The debouncing listener drops a second click that arrives before it re-enables on the
        // next main-thread pass. This stops a fast double tap from, for example, submitting the
        // form twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.productContentLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.product_content_ll, "field 'productContentLl'"), R.id.product_content_ll, "field 'productContentLl'");
        // The guider and time fields get touch listeners instead of click listeners. The fragment
        // makes these fields non-typing pickers and opens a popup on touch.
        View view2 = (View) finder.findRequiredView(source, R.id.choose_guider_et, "field 'chooseGuiderEt' and method 'onViewTouch'");
        target.chooseGuiderEt = (EditText) finder.castView(view2, R.id.choose_guider_et, "field 'chooseGuiderEt'");
        view2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The boolean from onViewTouch is returned unchanged, so the fragment decides
                // whether the touch is consumed or still reaches the EditText.
                return target.onViewTouch(view);
            }
        });
        View view3 = (View) finder.findRequiredView(source, R.id.input_prepayamount_et, "field 'inputPrepayamountEt' and method 'onViewClicked'");
        target.inputPrepayamountEt = (EditText) finder.castView(view3, R.id.input_prepayamount_et, "field 'inputPrepayamountEt'");
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View view4 = (View) finder.findRequiredView(source, R.id.choose_time_et, "field 'chooseTimeEt' and method 'onViewTouch'");
        target.chooseTimeEt = (EditText) finder.castView(view4, R.id.choose_time_et, "field 'chooseTimeEt'");
        view4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return target.onViewTouch(view);
            }
        });
        View view5 = (View) finder.findRequiredView(source, R.id.input_customer_phone_et, "field 'inputCustomerPhoneEt' and method 'onViewClicked'");
        target.inputCustomerPhoneEt = (EditText) finder.castView(view5, R.id.input_customer_phone_et, "field 'inputCustomerPhoneEt'");
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View view6 = (View) finder.findRequiredView(source, R.id.input_customer_name_et, "field 'inputCustomerNameEt' and method 'onViewClicked'");
        target.inputCustomerNameEt = (EditText) finder.castView(view6, R.id.input_customer_name_et, "field 'inputCustomerNameEt'");
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View view7 = (View) finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt' and method 'onViewClicked'");
        target.remarkEt = (EditText) finder.castView(view7, R.id.remark_et, "field 'remarkEt'");
        view7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View view8 = (View) finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onViewClicked'");
        target.cancelBtn = (Button) finder.castView(view8, R.id.cancel_btn, "field 'cancelBtn'");
        view8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View view9 = (View) finder.findRequiredView(source, R.id.delete_btn, "field 'deleteBtn' and method 'onViewClicked'");
        target.deleteBtn = (Button) finder.castView(view9, R.id.delete_btn, "field 'deleteBtn'");
        view9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View view10 = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onViewClicked'");
        target.okBtn = (Button) finder.castView(view10, R.id.ok_btn, "field 'okBtn'");
        view10.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // contentLl, symbolTv, addAppointmentLl, editAppointmentLl, guiderLl and guiderViewLine
        // get no listener. The fragment only shows, hides or relabels them.
        target.contentLl = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'"), R.id.content_ll, "field 'contentLl'");
        View view11 = (View) finder.findRequiredView(source, R.id.add_pro_tv, "field 'addProTv' and method 'onViewClicked'");
        target.addProTv = (TextView) finder.castView(view11, R.id.add_pro_tv, "field 'addProTv'");
        view11.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.symbolTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.symbol_tv, "field 'symbolTv'"), R.id.symbol_tv, "field 'symbolTv'");
        target.addAppointmentLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.add_appointment_ll, "field 'addAppointmentLl'"), R.id.add_appointment_ll, "field 'addAppointmentLl'");
        View view12 = (View) finder.findRequiredView(source, R.id.edit_btn, "field 'editBtn' and method 'onViewClicked'");
        target.editBtn = (Button) finder.castView(view12, R.id.edit_btn, "field 'editBtn'");
        view12.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        View view13 = (View) finder.findRequiredView(source, R.id.instore_btn, "field 'instoreBtn' and method 'onViewClicked'");
        target.instoreBtn = (Button) finder.castView(view13, R.id.instore_btn, "field 'instoreBtn'");
        view13.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.editAppointmentLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.edit_appointment_ll, "field 'editAppointmentLl'"), R.id.edit_appointment_ll, "field 'editAppointmentLl'");
        target.guiderLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl'"), R.id.guider_ll, "field 'guiderLl'");
        // guiderViewLine is kept as a plain View, so no cast is needed.
        target.guiderViewLine = (View) finder.findRequiredView(source, R.id.guider_view_line, "field 'guiderViewLine'");
    }

    /**
     * Called from the fragment's onDestroyView. After this, any code that touches these fields
     * before the next bind gets null.
     */
    @Override
    public void unbind(T target) {
        // The order matches bind, so a field added in bind should also be cleared here to avoid
        // holding the destroyed view tree.
        target.titleTv = null;
        target.closeBtn = null;
        target.productContentLl = null;
        target.chooseGuiderEt = null;
        target.inputPrepayamountEt = null;
        target.chooseTimeEt = null;
        target.inputCustomerPhoneEt = null;
        target.inputCustomerNameEt = null;
        target.remarkEt = null;
        target.cancelBtn = null;
        target.deleteBtn = null;
        target.okBtn = null;
        target.contentLl = null;
        target.addProTv = null;
        target.symbolTv = null;
        target.addAppointmentLl = null;
        target.editBtn = null;
        target.instoreBtn = null;
        target.editAppointmentLl = null;
        target.guiderLl = null;
        target.guiderViewLine = null;
    }
}

/*
 * Attaches the views of PayTicketTagFragment's layout to the fragment. bind finds each required id
 * in the source view, casts it to the field's type and stores it. It also wires cancel_btn, ok_btn
 * and close_ib to target.onClick through debouncing listeners. close_ib is looked up only for its
 * listener and gets no field, and remark_dv is stored as a plain View without a cast. unbind nulls
 * the eight stored fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.view.PredicateLayout;

import com.andreabaccega.widget.FormEditText;

/**
 * Bounded to PayTicketTagFragment, so the binder can write the fragment's package-private fields
 * and call its onClick.
 */
public class PayTicketTagFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.checkout.PayTicketTagFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = (TextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = (View) finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt'");
        target.remarkEt = (EditText) finder.castView(view, R.id.remark_et, "field 'remarkEt'");
        view = (View) finder.findRequiredView(source, R.id.tag_pl, "field 'tagPl'");
        target.tagPl = (PredicateLayout) finder.castView(view, R.id.tag_pl, "field 'tagPl'");
        // The description text only feeds the failure message if the id is missing or the cast
        // fails.
        view = (View) finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = (Button) finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = (Button) finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.mark_no_et, "field 'markNoEt'");
        // mark_no_et is cast to FormEditText because onClick runs its testValidity check.
        target.markNoEt = (FormEditText) finder.castView(view, R.id.mark_no_et, "field 'markNoEt'");
        view = (View) finder.findRequiredView(source, R.id.mark_no_ll, "field 'markNoLl'");
        target.markNoLl = (LinearLayout) finder.castView(view, R.id.mark_no_ll, "field 'markNoLl'");
        view = (View) finder.findRequiredView(source, R.id.remark_dv, "field 'remarkDv'");
        target.remarkDv = view;
        // Found solely to attach the click listener. With no field behind it, unbind has nothing
        // to clear for the close button.
        view = (View) finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clears each stored view, so the fragment holds no views once onDestroyView has unbound
        // it.
        target.titleTv = null;
        target.remarkEt = null;
        target.tagPl = null;
        target.cancelBtn = null;
        target.okBtn = null;
        target.markNoEt = null;
        target.markNoLl = null;
        target.remarkDv = null;
    }
}

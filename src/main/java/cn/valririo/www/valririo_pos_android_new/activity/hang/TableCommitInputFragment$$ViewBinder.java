/*
 * Wires the hang-order input fragment's layout views into its fields and routes the clickable rows
 * to its one onClick method. bind looks up each view by id in the source through the ButterKnife
 * Finder and casts it to the field's type. For the nine clickable views it reuses the local view,
 * so the same instance gets both the field and a DebouncingOnClickListener that forwards to
 * target.onClick. unbind later clears every field that bind set, and it must run before the
 * fragment's views are dropped so the fragment stops holding them.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.refactor.library.SmoothCheckBox;

/**
 * ButterKnife ViewBinder for TableCommitInputFragment. It is typed on T, so subclasses of the
 * fragment can be bound too.
 */
public class TableCommitInputFragment$$ViewBinder<T extends TableCommitInputFragment> implements ButterKnife.ViewBinder<T> {

    /**
     * Every lookup uses findRequiredView, so an id missing from the inflated layout makes binding
     * fail with an exception that quotes the description string. The order of lookups has no
     * effect on the result; each pair of lines only needs the local view set before its listener
     * is attached.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.titleTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        // The description names both the field and the onClick method, so a failure message says
        // which field and which handler lost their view.
        View view = (View)finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = (ImageButton)finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // The debouncing listener drops rapid repeat taps, so a double tap on close or OK reaches
        // onClick once instead of twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.peopleCntEt = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.people_cnt_et, "field 'peopleCntEt'"), R.id.people_cnt_et, "field 'peopleCntEt'");
        target.remarkEt = (EditText)finder.castView((View)finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt'"), R.id.remark_et, "field 'remarkEt'");
        view = (View)finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = (Button)finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View)finder.findRequiredView(source, R.id.people_cnt_ll, "field 'peopleCntLl' and method 'onClick'");
        target.peopleCntLl = (LinearLayout)finder.castView(view, R.id.people_cnt_ll, "field 'peopleCntLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // root_rl is bound as a LinearLayout and its taps also go to onClick, where they act as
        // Enter on the number keyboard or as an OK press.
        view = (View)finder.findRequiredView(source, R.id.root_rl, "field 'rootRl' and method 'onClick'");
        target.rootRl = (LinearLayout)finder.castView(view, R.id.root_rl, "field 'rootRl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.inputPeopleCntCb = (SmoothCheckBox)finder.castView((View)finder.findRequiredView(source, R.id.input_people_cnt_cb, "field 'inputPeopleCntCb'"), R.id.input_people_cnt_cb, "field 'inputPeopleCntCb'");
        target.inputPeopleCntTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.input_people_cnt_tv, "field 'inputPeopleCntTv'"), R.id.input_people_cnt_tv, "field 'inputPeopleCntTv'");
        view = (View)finder.findRequiredView(source, R.id.input_people_cnt_ll, "field 'inputPeopleCntLl' and method 'onClick'");
        target.inputPeopleCntLl = (LinearLayout)finder.castView(view, R.id.input_people_cnt_ll, "field 'inputPeopleCntLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.inputRemarkCb = (SmoothCheckBox)finder.castView((View)finder.findRequiredView(source, R.id.input_remark_cb, "field 'inputRemarkCb'"), R.id.input_remark_cb, "field 'inputRemarkCb'");
        target.inputRemarkTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.input_remark_tv, "field 'inputRemarkTv'"), R.id.input_remark_tv, "field 'inputRemarkTv'");
        view = (View)finder.findRequiredView(source, R.id.input_remark_ll, "field 'inputRemarkLl' and method 'onClick'");
        target.inputRemarkLl = (LinearLayout)finder.castView(view, R.id.input_remark_ll, "field 'inputRemarkLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.remarkLl = (LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl'"), R.id.remark_ll, "field 'remarkLl'");
        target.guiderTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'"), R.id.guider_tv, "field 'guiderTv'");
        // The divider views have the plain View type, so they are stored straight from
        // findRequiredView without a castView step.
        target.remarkDv = (View)finder.findRequiredView(source, R.id.remark_dv, "field 'remarkDv'");
        target.peopleCntDv = (View)finder.findRequiredView(source, R.id.people_cnt_dv, "field 'peopleCntDv'");
        target.cntTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.cnt_tv, "field 'cntTv'"), R.id.cnt_tv, "field 'cntTv'");
        target.petNameEdit = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.pet_name_edit, "field 'petNameEdit'"), R.id.pet_name_edit, "field 'petNameEdit'");
        target.petLl = (LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.pet_ll, "field 'petLl'"), R.id.pet_ll, "field 'petLl'");
        target.petNameDv = (View)finder.findRequiredView(source, R.id.pet_name_dv, "field 'petNameDv'");
        // The field names wait_ll, wait_scb, print_ll and print_scb use underscores in the binding
        // strings as well, so they must match the fragment's field names exactly.
        view = (View)finder.findRequiredView(source, R.id.wait_ll, "field 'wait_ll' and method 'onClick'");
        target.wait_ll = (LinearLayout)finder.castView(view, R.id.wait_ll, "field 'wait_ll'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.wait_scb = (SmoothCheckBox)finder.castView((View)finder.findRequiredView(source, R.id.wait_scb, "field 'wait_scb'"), R.id.wait_scb, "field 'wait_scb'");
        view = (View)finder.findRequiredView(source, R.id.print_ll, "field 'print_ll' and method 'onClick'");
        target.print_ll = (LinearLayout)finder.castView(view, R.id.print_ll, "field 'print_ll'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.print_scb = (SmoothCheckBox)finder.castView((View)finder.findRequiredView(source, R.id.print_scb, "field 'print_scb'"), R.id.print_scb, "field 'print_scb'");
        // guider_ll has no field in the fragment. Only its click listener is attached, and the
        // view is not kept after bind returns.
        view = (View)finder.findRequiredView(source, R.id.guider_ll, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Nulls exactly the 25 fields that bind assigned. The click listeners stay on the views,
     * including the one on guider_ll, which has no field to clear.
     */
    @Override
    public void unbind(T target) {
        target.titleTv = null;
        target.closeIb = null;
        target.peopleCntEt = null;
        target.remarkEt = null;
        target.okBtn = null;
        target.peopleCntLl = null;
        target.rootRl = null;
        target.inputPeopleCntCb = null;
        target.inputPeopleCntTv = null;
        target.inputPeopleCntLl = null;
        target.inputRemarkCb = null;
        target.inputRemarkTv = null;
        target.inputRemarkLl = null;
        target.remarkLl = null;
        target.guiderTv = null;
        target.remarkDv = null;
        target.peopleCntDv = null;
        target.cntTv = null;
        target.petNameEdit = null;
        target.petLl = null;
        target.petNameDv = null;
        target.wait_ll = null;
        target.wait_scb = null;
        target.print_ll = null;
        target.print_scb = null;
    }
}

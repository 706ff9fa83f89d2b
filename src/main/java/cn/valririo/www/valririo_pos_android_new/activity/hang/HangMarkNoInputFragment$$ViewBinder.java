/*
 * Wires the mark-number input fragment's views to its fields and routes its clickable views to the
 * fragment's single onClick method. bind looks up each id in the inflated layout, casts it to the
 * field's type and stores it on the target. Four views also get a click listener. unbind later
 * clears the stored fields. A missing id makes findRequiredView fail at bind time, so the layout
 * has to contain every id listed here.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class HangMarkNoInputFragment$$ViewBinder<T extends HangMarkNoInputFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, and each assignment below replaces the previous
        // view.
        View view;
        // checkbox is the support library's id, merged into the app's R. The layout must use that
        // same id or binding fails.
        view = finder.findRequiredView(source, R.id.checkbox, "field 'checkbox'");
        target.checkbox = finder.castView(view, R.id.checkbox, "field 'checkbox'");
        // This view is both stored as a field and given a click listener. The description string
        // names both uses, so an error message points at the field and the method.
        view = finder.findRequiredView(source, R.id.not_need_input_tv, "field 'notNeedInputTv' and method 'onClick'");
        target.notNeedInputTv = finder.castView(view, R.id.not_need_input_tv, "field 'notNeedInputTv'");
        // The debouncing listener filters rapid repeat taps, so one quick double tap does not run
        // onClick twice for the same view.
        view.setOnClickListener(new 

        DebouncingOnClickListener

                () {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.mark_no_et, "field 'markNoEt'");
        target.markNoEt = finder.castView(view, R.id.mark_no_et, "field 'markNoEt'");
        view = finder.findRequiredView(source, R.id.mark_no_ll, "field 'markNoLl'");
        target.markNoLl = finder.castView(view, R.id.mark_no_ll, "field 'markNoLl'");
        view = finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt'");
        target.remarkEt = finder.castView(view, R.id.remark_et, "field 'remarkEt'");
        view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
        target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl'");
        target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new 

        DebouncingOnClickListener

                () {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.fun_ll, "field 'funLl'");
        target.funLl = finder.castView(view, R.id.fun_ll, "field 'funLl'");
        // The divider views are stored as plain View without a cast, so they only need to exist in
        // the layout, whatever their type.
        view = finder.findRequiredView(source, R.id.remark_dv, "field 'remarkDv'");
        target.remarkDv = view;
        view = finder.findRequiredView(source, R.id.mark_no_dv, "field 'markNoDv'");
        target.markNoDv = view;
        view = finder.findRequiredView(source, R.id.guider_dv, "field 'guiderDv'");
        target.guiderDv = view;
        view = finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl' and method 'onClick'");
        target.guiderLl = finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
        view.setOnClickListener(new 

        DebouncingOnClickListener

                () {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'");
        target.guiderTv = finder.castView(view, R.id.guider_tv, "field 'guiderTv'");
        // close_ib gets a listener but no field, which is why unbind has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
        view.setOnClickListener(new 

        DebouncingOnClickListener

                () {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Only the fields are nulled. The listeners stay attached to the views, which are discarded
     * along with the fragment's view hierarchy.
     */
    @Override
    public void unbind(T target) {
        target.checkbox = null;
        target.notNeedInputTv = null;
        target.markNoEt = null;
        target.markNoLl = null;
        target.remarkEt = null;
        target.rootRl = null;
        target.titleTv = null;
        target.remarkLl = null;
        target.okBtn = null;
        target.funLl = null;
        target.remarkDv = null;
        target.markNoDv = null;
        target.guiderDv = null;
        target.guiderLl = null;
        target.guiderTv = null;
    }
}

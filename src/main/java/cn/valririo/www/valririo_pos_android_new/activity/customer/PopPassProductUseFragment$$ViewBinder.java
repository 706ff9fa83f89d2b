/*
 * Wires the pass-use popup's layout into its fragment. bind looks up ten views by id in the
 * inflated source and stores each in the matching package-visible field of the target. Seven of
 * those views also get a click listener that forwards to the target's single onClick, which then
 * switches on the view id. unbind clears the same ten fields. The fragment calls ButterKnife.bind
 * right after inflating and ButterKnife.unbind in onDestroyView, so these fields are usable only
 * between those two calls.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopPassProductUseFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.customer.PopPassProductUseFragment> implements ButterKnife.ViewBinder<T> {

    /**
     * Every lookup goes through findRequiredView, so a layout missing any of these ids fails here,
     * reporting the quoted field description, instead of leaving a null field that would break
     * later. The one reused local view holds each found view only long enough to cast it and,
     * where needed, attach its listener.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // DebouncingOnClickListener ignores a click that arrives before the previous click has
        // finished being dispatched, so a rapid double tap reaches onClick once. The same wrapper
        // is used for every clickable view below.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.subtract_ib, "field 'subtractIb' and method 'onClick'");
        target.subtractIb = finder.castView(view, R.id.subtract_ib, "field 'subtractIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.use_time_tv, "field 'useTimeTv'");
        target.useTimeTv = finder.castView(view, R.id.use_time_tv, "field 'useTimeTv'");
        view = finder.findRequiredView(source, R.id.use_time_ll, "field 'useTimeLl' and method 'onClick'");
        target.useTimeLl = finder.castView(view, R.id.use_time_ll, "field 'useTimeLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.add_ib, "field 'addIb' and method 'onClick'");
        target.addIb = finder.castView(view, R.id.add_ib, "field 'addIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.remainder_time_tv, "field 'remainderTimeTv'");
        target.remainderTimeTv = finder.castView(view, R.id.remainder_time_tv, "field 'remainderTimeTv'");
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl' and method 'onClick'");
        target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Nulls exactly the ten fields that bind assigned; the click listeners set on the views are
     * not removed here, only the fragment's references to them.
     */
    @Override
    public void unbind(T target) {
        target.titleTv = null;
        target.closeIb = null;
        target.subtractIb = null;
        target.useTimeTv = null;
        target.useTimeLl = null;
        target.addIb = null;
        target.remainderTimeTv = null;
        target.cancelBtn = null;
        target.okBtn = null;
        target.rootLl = null;
    }
}

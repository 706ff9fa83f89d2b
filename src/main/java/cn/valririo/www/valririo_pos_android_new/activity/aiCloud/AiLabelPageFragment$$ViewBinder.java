/*
 * Wires the fragment's layout to its fields: bind looks up each required view in source by
 * resource id, casts it to the field's type and stores it on target. For five of these views, bind
 * also installs a click listener that forwards to target.onViewClicked. unbind clears the same
 * fields again. The fragment calls ButterKnife.bind in onCreateView and ButterKnife.unbind in
 * onDestroyView, so bind runs before any field is used and unbind runs after the views are gone.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * T is bounded by the fragment type so bind and unbind can read and write its package-private view
 * fields directly.
 */
public class AiLabelPageFragment$$ViewBinder<T extends AiLabelPageFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted description when the id is absent from the
        // inflated layout, so every id used here must exist in the layout passed as source.
        target.lav1 = finder.castView(finder.findRequiredView(source, R.id.lav1, "field 'lav1'"), R.id.lav1, "field 'lav1'");
        target.lav2 = finder.castView(finder.findRequiredView(source, R.id.lav2, "field 'lav2'"), R.id.lav2, "field 'lav2'");
        // One lookup serves as both the field and the click source, and the description names both
        // uses so a failed lookup points at each.
        View view = finder.findRequiredView(source, R.id.back_ll, "field 'backLl' and method 'onViewClicked'");
        target.backLl = finder.castView(view, R.id.back_ll, "field 'backLl'");
        // DebouncingOnClickListener ignores a click that arrives while an earlier one is still
        // pending, so a quick double tap reaches onViewClicked once; the fragment tells the five
        // views apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.aiDragview = finder.castView(finder.findRequiredView(source, R.id.ai_dragview, "field 'aiDragview'"), R.id.ai_dragview, "field 'aiDragview'");
        // view is reassigned for each clickable lookup; each listener captures target rather than
        // view, so the reassignment does not change where earlier clicks go.
        view = finder.findRequiredView(source, R.id.add_iv, "field 'addIv' and method 'onViewClicked'");
        target.addIv = finder.castView(view, R.id.add_iv, "field 'addIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.skipTv = finder.castView(finder.findRequiredView(source, R.id.skip_tv, "field 'skipTv'"), R.id.skip_tv, "field 'skipTv'");
        target.contentRl = finder.castView(finder.findRequiredView(source, R.id.content_rl, "field 'contentRl'"), R.id.content_rl, "field 'contentRl'");
        view = finder.findRequiredView(source, R.id.ok_tv, "field 'okTv' and method 'onViewClicked'");
        target.okTv = finder.castView(view, R.id.ok_tv, "field 'okTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.labelTv = finder.castView(finder.findRequiredView(source, R.id.labelTv, "field 'labelTv'"), R.id.labelTv, "field 'labelTv'");
        view = finder.findRequiredView(source, R.id.skip_ll, "field 'skipLl' and method 'onViewClicked'");
        target.skipLl = finder.castView(view, R.id.skip_ll, "field 'skipLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.bottomRl = finder.castView(finder.findRequiredView(source, R.id.bottom_rl, "field 'bottomRl'"), R.id.bottom_rl, "field 'bottomRl'");
        target.collectTime = finder.castView(finder.findRequiredView(source, R.id.collect_time, "field 'collectTime'"), R.id.collect_time, "field 'collectTime'");
        target.courseLl = finder.castView(finder.findRequiredView(source, R.id.course_ll, "field 'courseLl'"), R.id.course_ll, "field 'courseLl'");
        view = finder.findRequiredView(source, R.id.cancel_tv, "field 'cancelTv' and method 'onViewClicked'");
        target.cancelTv = finder.castView(view, R.id.cancel_tv, "field 'cancelTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.btnLl = finder.castView(finder.findRequiredView(source, R.id.btn_ll, "field 'btnLl'"), R.id.btn_ll, "field 'btnLl'");
    }

    /**
     * Drops every view reference set in bind so the fragment keeps no views once its view is
     * destroyed; the click listeners stay attached to the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.lav1 = null;
        target.lav2 = null;
        target.backLl = null;
        target.aiDragview = null;
        target.addIv = null;
        target.skipTv = null;
        target.contentRl = null;
        target.okTv = null;
        target.labelTv = null;
        target.skipLl = null;
        target.bottomRl = null;
        target.collectTime = null;
        target.courseLl = null;
        target.cancelTv = null;
        target.btnLl = null;
    }
}

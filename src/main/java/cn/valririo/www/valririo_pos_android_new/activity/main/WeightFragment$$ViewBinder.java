/*
 * Connects the weight screen's layout to WeightFragment. bind looks up sixteen views by resource
 * id in source, casts each one into a package-visible field of the fragment, and attaches
 * debouncing click listeners to seven views, all of which forward to the single onViewClicked
 * handler. unbind sets those same sixteen fields back to null, so the fragment holds no views once
 * its layout is gone; the listeners stay on the views. ButterKnife.bind and ButterKnife.unbind in
 * WeightFragment drive the two methods, so bind must run against the inflated root before any
 * bound field is read.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

/**
 * T is bounded by WeightFragment and its fields are written directly, so every field named here
 * must be visible from this package.
 */
public class WeightFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.main.WeightFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, and each block reads it at once, so each cast and
        // each listener applies to the view that was just found.
        View view;
        // findRequiredView fails with the given description if the layout has no view with this
        // id, so every id here must exist in the inflated layout; castView then casts the view and
        // reports the same description if the type does not match.
        view = finder.findRequiredView(source, R.id.weight_fl, "field 'weightFl'");
        target.weightFl = (FrameLayout) finder.castView(view, R.id.weight_fl, "field 'weightFl'");
        view = finder.findRequiredView(source, R.id.continue_ll, "field 'continueLl' and method 'onViewClicked'");
        target.continueLl = (LinearLayout) finder.castView(view, R.id.continue_ll, "field 'continueLl'");
        // DebouncingOnClickListener drops rapid repeat taps and forwards the rest to
        // onViewClicked, which tells the views apart by their id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.pure_ll, "field 'pureLl'");
        target.pureLl = (LinearLayout) finder.castView(view, R.id.pure_ll, "field 'pureLl'");
        view = finder.findRequiredView(source, R.id.stable_ll, "field 'stableLl'");
        target.stableLl = (LinearLayout) finder.castView(view, R.id.stable_ll, "field 'stableLl'");
        view = finder.findRequiredView(source, R.id.weight_unit_tv, "field 'weightUnitTv'");
        target.weightUnitTv = (TextView) finder.castView(view, R.id.weight_unit_tv, "field 'weightUnitTv'");
        view = finder.findRequiredView(source, R.id.weight_tv, "field 'weightTv'");
        target.weightTv = (TextView) finder.castView(view, R.id.weight_tv, "field 'weightTv'");
        view = finder.findRequiredView(source, R.id.vvp, "field 'vvp'");
        target.vvp = (VerticalViewPager) finder.castView(view, R.id.vvp, "field 'vvp'");
        view = finder.findRequiredView(source, R.id.pure_btn, "field 'pureBtn' and method 'onViewClicked'");
        target.pureBtn = (Button) finder.castView(view, R.id.pure_btn, "field 'pureBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.clear_btn, "field 'clearBtn' and method 'onViewClicked'");
        target.clearBtn = (Button) finder.castView(view, R.id.clear_btn, "field 'clearBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.detect_content_ll, "field 'detectContentLl'");
        target.detectContentLl = (LinearLayout) finder.castView(view, R.id.detect_content_ll, "field 'detectContentLl'");
        view = finder.findRequiredView(source, R.id.vvp_content_ll, "field 'vvpContentLl'");
        target.vvpContentLl = (LinearLayout) finder.castView(view, R.id.vvp_content_ll, "field 'vvpContentLl'");
        view = finder.findRequiredView(source, R.id.detect_tab_ll, "field 'detectTabLl' and method 'onViewClicked'");
        target.detectTabLl = (LinearLayout) finder.castView(view, R.id.detect_tab_ll, "field 'detectTabLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.detect_tab_tv, "field 'detectTabTv'");
        target.detectTabTv = (TextView) finder.castView(view, R.id.detect_tab_tv, "field 'detectTabTv'");
        view = finder.findRequiredView(source, R.id.detect_tab_iv, "field 'detectTabIv'");
        target.detectTabIv = (ImageView) finder.castView(view, R.id.detect_tab_iv, "field 'detectTabIv'");
        view = finder.findRequiredView(source, R.id.detect_result_listview, "field 'detectResultListview'");
        target.detectResultListview = (ListView) finder.castView(view, R.id.detect_result_listview, "field 'detectResultListview'");
        view = finder.findRequiredView(source, R.id.detect_right_ll, "field 'detectRightLl'");
        target.detectRightLl = (LinearLayout) finder.castView(view, R.id.detect_right_ll, "field 'detectRightLl'");
        // menu_ll, search_ll and refresh_tv get only a click listener; the fragment keeps no field
        // for them.
        view = finder.findRequiredView(source, R.id.menu_ll, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.search_ll, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.refresh_tv, "method 'onViewClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * Clears exactly the sixteen fields that bind assigned. The click listeners stay attached to
     * the views and still refer to target.
     */
    @Override
    public void unbind(T target) {
        target.weightFl = null;
        target.continueLl = null;
        target.pureLl = null;
        target.stableLl = null;
        target.weightUnitTv = null;
        target.weightTv = null;
        target.vvp = null;
        target.pureBtn = null;
        target.clearBtn = null;
        target.detectContentLl = null;
        target.vvpContentLl = null;
        target.detectTabLl = null;
        target.detectTabTv = null;
        target.detectTabIv = null;
        target.detectResultListview = null;
        target.detectRightLl = null;
    }
}

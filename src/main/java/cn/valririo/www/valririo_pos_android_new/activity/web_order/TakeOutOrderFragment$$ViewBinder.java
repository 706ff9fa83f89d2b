/*
 * Connects the order-list fragment to its inflated layout. bind looks up each view by id, casts it
 * to the declared widget type and stores it on the target. For eleven of the ids it also attaches
 * a click listener that forwards to target.onClick. unbind clears the fields again. bind must run
 * after the layout exists and before the fragment touches any bound field.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.refactor.library.SmoothCheckBox;

/**
 * Typed on TakeOutOrderFragment and its subclasses so it can write the fragment's package-private
 * view fields directly. Those fields must keep the names and the package-level visibility used
 * here.
 */
public class TakeOutOrderFragment$$ViewBinder<T extends TakeOutOrderFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Every lookup goes through finder with source, so the same code works on whatever root object
     * the caller passes. The first id missing from the layout stops binding with an error that
     * quotes the description string given with it.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // view is reused: it holds each looked-up view only long enough to cast it and attach its
        // listener.
        View view;
        // A view that is both a field and a click target is looked up once and then cast, so the
        // same instance receives the field value and the listener.
        view = (View) finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onClick'");
        target.backTv = (TextView) finder.castView(view, R.id.back_tv, "field 'backTv'");
        // The listener drops a click that arrives before the previous debounced click has been
        // released on the next main-thread pass. It then hands the view to the fragment's single
        // onClick, which switches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.help_tv, "field 'helpTv' and method 'onClick'");
        target.helpTv = (TextView) finder.castView(view, R.id.help_tv, "field 'helpTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The search box gets no listener here; the fragment attaches its own input filters and
        // text watcher in setupViews.
        target.searchInputEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.input_et, "field 'searchInputEt'"), R.id.input_et, "field 'searchInputEt'");
        view = (View) finder.findRequiredView(source, R.id.search_clear_ib, "field 'searchClearBtn' and method 'onClick'");
        target.searchClearBtn = (ImageButton) finder.castView(view, R.id.search_clear_ib, "field 'searchClearBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The two time fields are TextViews, not EditTexts; the fragment edits them through a
        // popup keypad opened from onClick.
        view = (View) finder.findRequiredView(source, R.id.start_time_et, "field 'startTimeEt' and method 'onClick'");
        target.startTimeEt = (TextView) finder.castView(view, R.id.start_time_et, "field 'startTimeEt'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.end_time_et, "field 'endTimeEt' and method 'onClick'");
        target.endTimeEt = (TextView) finder.castView(view, R.id.end_time_et, "field 'endTimeEt'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The two checkboxes and the three RecyclerViews are bound without listeners. The fragment
        // gives them click handlers, layout managers and adapters after binding.
        target.sourceCheckbox = (SmoothCheckBox) finder.castView((View) finder.findRequiredView(source, R.id.source_checkbox, "field 'sourceCheckbox'"), R.id.source_checkbox, "field 'sourceCheckbox'");
        target.allSourceTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.all_source_tv, "field 'allSourceTv'"), R.id.all_source_tv, "field 'allSourceTv'");
        target.sourceRecyclerview = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.source_recyclerview, "field 'sourceRecyclerview'"), R.id.source_recyclerview, "field 'sourceRecyclerview'");
        target.stateCheckbox = (SmoothCheckBox) finder.castView((View) finder.findRequiredView(source, R.id.state_checkbox, "field 'stateCheckbox'"), R.id.state_checkbox, "field 'stateCheckbox'");
        target.allStateTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.all_state_tv, "field 'allStateTv'"), R.id.all_state_tv, "field 'allStateTv'");
        target.stateRecyclerview = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.state_recyclerview, "field 'stateRecyclerview'"), R.id.state_recyclerview, "field 'stateRecyclerview'");
        target.orderDetailRecyclerview = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.order_detail_recyclerview, "field 'orderDetailRecyclerview'"), R.id.order_detail_recyclerview, "field 'orderDetailRecyclerview'");
        view = (View) finder.findRequiredView(source, R.id.batch_btn, "field 'batchBtn' and method 'onClick'");
        target.batchBtn = (TextView) finder.castView(view, R.id.batch_btn, "field 'batchBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The empty-list placeholder and the batch bar are only shown or hidden by the fragment.
        target.orderNullRL = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.order_null_rl, "field 'orderNullRL'"), R.id.order_null_rl, "field 'orderNullRL'");
        target.batchRl = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.batch_rl, "field 'batchRl'"), R.id.batch_rl, "field 'batchRl'");
        view = (View) finder.findRequiredView(source, R.id.camera_ib, "field 'cameraIb' and method 'onClick'");
        target.cameraIb = (ImageButton) finder.castView(view, R.id.camera_ib, "field 'cameraIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.hexiaoLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.hexiao_ll, "field 'hexiaoLl'"), R.id.hexiao_ll, "field 'hexiaoLl'");
        // The koubeiHexiao button sits inside hexiaoLl, whose visibility the fragment sets from a
        // stored setting.
        view = (View) finder.findRequiredView(source, R.id.koubei_hexiao_btn, "field 'koubeiHexiaoBtn' and method 'onClick'");
        target.koubeiHexiaoBtn = (Button) finder.castView(view, R.id.koubei_hexiao_btn, "field 'koubeiHexiaoBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.leftLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.left_ll, "field 'leftLl'"), R.id.left_ll, "field 'leftLl'");
        // returnTv is the last field bound. source_ll and state_ll after it get listeners but no
        // fields, and the fragment turns their clicks into clicks on the matching checkbox.
        view = (View) finder.findRequiredView(source, R.id.return_tv, "field 'returnTv' and method 'onClick'");
        target.returnTv = (TextView) finder.castView(view, R.id.return_tv, "field 'returnTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.source_ll, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.state_ll, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Only the fields are cleared; the listeners attached in bind are not removed from the views.
     */
    @Override
    public void unbind(T target) {
        target.backTv = null;
        target.helpTv = null;
        target.searchInputEt = null;
        target.searchClearBtn = null;
        target.startTimeEt = null;
        target.endTimeEt = null;
        target.sourceCheckbox = null;
        target.allSourceTv = null;
        target.sourceRecyclerview = null;
        target.stateCheckbox = null;
        target.allStateTv = null;
        target.stateRecyclerview = null;
        target.orderDetailRecyclerview = null;
        target.batchBtn = null;
        target.orderNullRL = null;
        target.batchRl = null;
        target.cameraIb = null;
        target.hexiaoLl = null;
        target.koubeiHexiaoBtn = null;
        target.leftLl = null;
        target.returnTv = null;
    }
}

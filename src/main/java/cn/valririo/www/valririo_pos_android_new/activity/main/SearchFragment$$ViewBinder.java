/*
 * Binds the search fragment's views and click handlers from a layout root, and later releases the
 * field references. bind looks up each id in source with findRequiredView and casts it into the
 * matching field of the target. For each clickable id it installs a listener that forwards to the
 * target's single onClick(View), which tells the buttons apart by view id. unbind is called after
 * bind and clears only the fields; the click listeners stay on the views.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * T is bounded by SearchFragment so the assignments below compile against its package-private
 * fields, which this class can reach because it shares the fragment's package.
 */
public class SearchFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.main.SearchFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, and each block overwrites it before use, so the
        // listener set just after a lookup always belongs to the view found in that lookup.
        View view;
        // The description string names the field for ButterKnife's error when the id is missing
        // from source, so binding fails at once instead of leaving a null field behind.
        view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
        target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
        view = finder.findRequiredView(source, R.id.clear_ib, "field 'clearIb' and method 'onClick'");
        target.clearIb = finder.castView(view, R.id.clear_ib, "field 'clearIb'");
        // ButterKnife's DebouncingOnClickListener shares one gate across all such listeners: after
        // a click, further clicks on any of these buttons are dropped until the main thread
        // re-enables the gate, so a double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The camera button is bound even when onCreateView later hides it, because binding does
        // not depend on visibility.
        view = finder.findRequiredView(source, R.id.camera_ib, "field 'cameraIb' and method 'onClick'");
        target.cameraIb = finder.castView(view, R.id.camera_ib, "field 'cameraIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The list, the layout containers, goodsNumberTv and cameraDv get no click handler here;
        // the fragment attaches its own item-click listener to the list.
        view = finder.findRequiredView(source, R.id.search_list, "field 'searchList'");
        target.searchList = finder.castView(view, R.id.search_list, "field 'searchList'");
        // Only the short-click listener is set here; the fragment adds a separate long-click
        // listener to numDel after binding.
        view = finder.findRequiredView(source, R.id.num_del, "field 'numDel' and method 'onClick'");
        target.numDel = finder.castView(view, R.id.num_del, "field 'numDel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'");
        target.contentLl = finder.castView(view, R.id.content_ll, "field 'contentLl'");
        // cameraDv is declared as a plain View, so the found view is stored without going through
        // castView.
        view = finder.findRequiredView(source, R.id.camera_dv, "field 'cameraDv'");
        target.cameraDv = view;
        view = finder.findRequiredView(source, R.id.system_keyboard_btn, "field 'systemKeyboardBtn' and method 'onClick'");
        target.systemKeyboardBtn = finder.castView(view, R.id.system_keyboard_btn, "field 'systemKeyboardBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.search_ib, "field 'searchIb' and method 'onClick'");
        target.searchIb = finder.castView(view, R.id.search_ib, "field 'searchIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.search_ll, "field 'searchLl'");
        target.searchLl = finder.castView(view, R.id.search_ll, "field 'searchLl'");
        view = finder.findRequiredView(source, R.id.goods_number_tv, "field 'goodsNumberTv'");
        target.goodsNumberTv = finder.castView(view, R.id.goods_number_tv, "field 'goodsNumberTv'");
        // From here on, the keypad keys (digits, 00 and dot) are bound only for clicks: the
        // fragment has no fields for them, so nothing about them is stored here or cleared in
        // unbind.
        view = finder.findRequiredView(source, R.id.num_1, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_4, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_7, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // num_00 is its own key, not two presses of num_0; the fragment appends both zeros in one
        // call.
        view = finder.findRequiredView(source, R.id.num_00, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_2, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_5, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_8, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_0, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_3, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_6, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_9, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num_dot, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Called through ButterKnife.unbind from the fragment's onDestroyView; it nulls the thirteen
     * view fields assigned in bind.
     */
    @Override
    public void unbind(T target) {
        // Fragment code that touches any of these fields after onDestroyView sees null, so
        // callbacks that can arrive later must not use them.
        target.keywordEt = null;
        target.clearIb = null;
        target.cameraIb = null;
        target.closeIb = null;
        target.searchList = null;
        target.numDel = null;
        target.okBtn = null;
        target.contentLl = null;
        target.cameraDv = null;
        target.systemKeyboardBtn = null;
        target.searchIb = null;
        target.searchLl = null;
        target.goodsNumberTv = null;
    }
}

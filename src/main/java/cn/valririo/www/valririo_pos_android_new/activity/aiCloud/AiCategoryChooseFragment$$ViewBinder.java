/*
 * Connects the fragment's view fields and click handler to its inflated layout. bind looks up
 * seven views by id in source and stores each one in the matching field of target. Four of those
 * views (close, cancel, ok and empty) route their clicks to target.onViewClicked. unbind clears
 * the same seven fields again.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class AiCategoryChooseFragment$$ViewBinder<T extends AiCategoryChooseFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with this description if the id is missing from source, so every
        // id bound here must exist in the fragment's layout. The description text only feeds that
        // error.
        view = finder.findRequiredView(source, R.id.close_iv, "field 'closeIv' and method 'onViewClicked'");
        target.closeIv = finder.castView(view, R.id.close_iv, "field 'closeIv'");
        // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
        // still being handled, so a fast double tap on any of these four views calls onViewClicked
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // gridview, contentRl and btnLl are bound without a listener; the grid's item listener is
        // set by the fragment itself.
        target.gridview = finder.castView(finder.findRequiredView(source, R.id.gridview, "field 'gridview'"), R.id.gridview, "field 'gridview'");
        view = finder.findRequiredView(source, R.id.cancel_tv, "field 'cancelTv' and method 'onViewClicked'");
        target.cancelTv = finder.castView(view, R.id.cancel_tv, "field 'cancelTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.ok_tv, "field 'okTv' and method 'onViewClicked'");
        target.okTv = finder.castView(view, R.id.ok_tv, "field 'okTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.contentRl = finder.castView(finder.findRequiredView(source, R.id.content_rl, "field 'contentRl'"), R.id.content_rl, "field 'contentRl'");
        view = finder.findRequiredView(source, R.id.empty_tv, "field 'emptyTv' and method 'onViewClicked'");
        target.emptyTv = finder.castView(view, R.id.empty_tv, "field 'emptyTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.btnLl = finder.castView(finder.findRequiredView(source, R.id.btn_ll, "field 'btnLl'"), R.id.btn_ll, "field 'btnLl'");
    }

    @Override
    public void unbind(T target) {
        // Every field set in bind is nulled here, so a field added to bind must also be cleared
        // here.
        target.closeIv = null;
        target.gridview = null;
        target.cancelTv = null;
        target.okTv = null;
        target.contentRl = null;
        target.emptyTv = null;
        target.btnLl = null;
    }
}

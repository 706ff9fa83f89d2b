/*
 * Binds QuickCashSearchActivity's annotated fields to the views of its layout and routes clicks to
 * its handler. Each view is fetched with findRequiredView and cast with castView, and the quoted
 * description is what ButterKnife reports if the view is missing or of the wrong type. The clear
 * button, the close area and the left empty area get a DebouncingOnClickListener that forwards to
 * onViewClicked, so a burst of repeat taps is collapsed into one call. unbind only nulls the six
 * fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class QuickCashSearchActivity$$ViewBinder<T extends QuickCashSearchActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view = (View) finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
        target.keywordEt = (EditText) finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
        view = (View) finder.findRequiredView(source, R.id.clear_ib, "field 'clearIb' and method 'onViewClicked'");
        target.clearIb = (ImageButton) finder.castView(view, R.id.clear_ib, "field 'clearIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.close_ll, "field 'closeLl' and method 'onViewClicked'");
        target.closeLl = (LinearLayout) finder.castView(view, R.id.close_ll, "field 'closeLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        // listview and rootRl get no listener here; the activity sets the list's item-click
        // listener itself on every search.
        target.listview = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.listview, "field 'listview'"), R.id.listview, "field 'listview'");
        target.rootRl = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'"), R.id.root_rl, "field 'rootRl'");
        view = (View) finder.findRequiredView(source, R.id.left_empty_ll, "field 'leftEmptyLl' and method 'onViewClicked'");
        target.leftEmptyLl = (LinearLayout) finder.castView(view, R.id.left_empty_ll, "field 'leftEmptyLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Click listeners set in bind stay attached to the views; only the activity's references
        // are dropped.
        target.keywordEt = null;
        target.clearIb = null;
        target.closeLl = null;
        target.listview = null;
        target.rootRl = null;
        target.leftEmptyLl = null;
    }
}

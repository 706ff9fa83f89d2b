/*
 * Binds the quick search fragment's views to its fields and routes its clicks. bind finds each
 * view by id in source, casts it into the matching field on target and, for the back text, close
 * icon, clear button and content layout, attaches a listener that forwards to
 * target.onViewClicked. The keyword field and list view get fields only, with no click handling.
 * unbind sets all six fields back to null, so the fields can be used only between bind and unbind.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class AiQuickCashSearchFragment$$ViewBinder<T extends AiQuickCashSearchFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is not found in source, and the description string
        // names the field and method in that failure message.
        view = (View) finder.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onViewClicked'");
        target.backTv = (TextView) finder.castView(view, R.id.back_tv, "field 'backTv'");
        // DebouncingOnClickListener drops a click that comes too soon after one it has just
        // handled, so one quick tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.close_iv, "field 'closeIv' and method 'onViewClicked'");
        target.closeIv = (ImageView) finder.castView(view, R.id.close_iv, "field 'closeIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // No click listener here, because the fragment watches this field's text through its own
        // TextWatcher.
        target.keywordEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'"), R.id.keyword_et, "field 'keywordEt'");
        view = (View) finder.findRequiredView(source, R.id.clear_ib, "field 'clearIb' and method 'onViewClicked'");
        target.clearIb = (ImageButton) finder.castView(view, R.id.clear_ib, "field 'clearIb'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.listview = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.listview, "field 'listview'"), R.id.listview, "field 'listview'");
        // The content layout also forwards to onViewClicked, which treats it the same as back and
        // close.
        view = (View) finder.findRequiredView(source, R.id.content_rl, "field 'contentRl' and method 'onViewClicked'");
        target.contentRl = (RelativeLayout) finder.castView(view, R.id.content_rl, "field 'contentRl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clearing every field drops the references to the destroyed view tree.
        target.backTv = null;
        target.closeIv = null;
        target.keywordEt = null;
        target.clearIb = null;
        target.listview = null;
        target.contentRl = null;
    }
}

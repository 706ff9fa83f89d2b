/*
 * Binds the replace product fragment's views to its fields and routes its clicks. bind looks up
 * each view by id in source and casts it into the matching field on target, and it gives the close
 * icon, go-all text and root layout a listener that forwards to target.onViewClicked. The content
 * layout, grid and title get fields only. unbind nulls all six fields, so they are valid only
 * between bind and unbind.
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

public class AiReplaceProductFragment$$ViewBinder<T extends AiReplaceProductFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The content layout is bound with no click listener; the fragment changes its layout
        // params when there are many products.
        target.contentLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.content_ll, "field 'contentLl'"), R.id.content_ll, "field 'contentLl'");
        view = (View) finder.findRequiredView(source, R.id.close_iv, "field 'closeIv' and method 'onViewClicked'");
        target.closeIv = (ImageView) finder.castView(view, R.id.close_iv, "field 'closeIv'");
        // Debouncing drops a second click that follows too closely, so a double tap closes or
        // jumps only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.gridview = (GridView) finder.castView((View) finder.findRequiredView(source, R.id.gridview, "field 'gridview'"), R.id.gridview, "field 'gridview'");
        view = (View) finder.findRequiredView(source, R.id.go_all_tv, "field 'goAllTv' and method 'onViewClicked'");
        target.goAllTv = (TextView) finder.castView(view, R.id.go_all_tv, "field 'goAllTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The root layout forwards its clicks too, and the fragment treats them the same as close.
        view = (View) finder.findRequiredView(source, R.id.root_ll, "field 'rootLl' and method 'onViewClicked'");
        target.rootLl = (RelativeLayout) finder.castView(view, R.id.root_ll, "field 'rootLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.titleTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
    }

    @Override
    public void unbind(T target) {
        // Nulling every field releases the destroyed view tree.
        target.contentLl = null;
        target.closeIv = null;
        target.gridview = null;
        target.goAllTv = null;
        target.rootLl = null;
        target.titleTv = null;
    }
}

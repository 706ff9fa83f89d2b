/*
 * Binds the views of the AiLabelImageFragment layout to that fragment's fields and connects its
 * click handling, then clears those fields on unbind. bind looks up each required view by id and
 * casts it to the field's type. The close icon, the confirm row and the discard text all send
 * their clicks to the one onViewClicked method through debouncing listeners. unbind nulls the same
 * eight fields, and the fragment's handler and upload callback check for those nulls before
 * touching any view.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class AiLabelImageFragment$$ViewBinder<T extends AiLabelImageFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string is what ButterKnife reports if the view is missing from the
        // layout or the cast fails, so it names both the field and the method that depend on this
        // id.
        view = (View) finder.findRequiredView(source, R.id.close_iv, "field 'closeIv' and method 'onViewClicked'");
        target.closeIv = (ImageView) finder.castView(view, R.id.close_iv, "field 'closeIv'");
        // DebouncingOnClickListener drops a click that arrives right after another one. The
        // target's onViewClicked still has to tell the three views apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Views that only need a field and no listener are looked up and cast in one expression,
        // without keeping them in the shared view variable.
        target.aiDragview = (AiDragView) finder.castView((View) finder.findRequiredView(source, R.id.ai_dragview, "field 'aiDragview'"), R.id.ai_dragview, "field 'aiDragview'");
        target.aiImgRl = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.ai_img_rl, "field 'aiImgRl'"), R.id.ai_img_rl, "field 'aiImgRl'");
        view = (View) finder.findRequiredView(source, R.id.label_ok_ll, "field 'labelOkLl' and method 'onViewClicked'");
        target.labelOkLl = (LinearLayout) finder.castView(view, R.id.label_ok_ll, "field 'labelOkLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.contentRl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.content_rl, "field 'contentRl'"), R.id.content_rl, "field 'contentRl'");
        target.nameLs = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.name_ls, "field 'nameLs'"), R.id.name_ls, "field 'nameLs'");
        target.labelTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.label_tv, "field 'labelTv'"), R.id.label_tv, "field 'labelTv'");
        view = (View) finder.findRequiredView(source, R.id.throw_tv, "field 'throwTv' and method 'onViewClicked'");
        target.throwTv = (TextView) finder.castView(view, R.id.throw_tv, "field 'throwTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields lets the fragment's view hierarchy be released; any later use of
        // these fields sees null.
        target.closeIv = null;
        target.aiDragview = null;
        target.aiImgRl = null;
        target.labelOkLl = null;
        target.contentRl = null;
        target.nameLs = null;
        target.labelTv = null;
        target.throwTv = null;
    }
}

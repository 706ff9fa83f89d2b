/*
 * Binds the two text views of one source or state tile, the name and the order count, into the
 * adapter's ViewHolder, whose constructor calls bind; unbind clears both fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class TakeOutOrderFragment$SourceStateAdapter$ViewHolder$$ViewBinder<T extends TakeOutOrderFragment.SourceStateAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Both ids are required, so a tile layout that lacks either one fails when its holder is
        // created.
        target.nameTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.order_source_tv, "field 'nameTv'"), R.id.order_source_tv, "field 'nameTv'");
        target.numTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.order_num_tv, "field 'numTv'"), R.id.order_num_tv, "field 'numTv'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.numTv = null;
    }
}

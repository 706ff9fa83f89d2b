/*
 * ButterKnife binder for the shelf-life warning fragment: bind looks up its eight views in the
 * inflated root and assigns them to the fragment's fields, and unbind sets every field back to
 * null. The fragment's delayed UI update relies on that nulling, because after onDestroyView it
 * finds msgNullRl null and skips updating views that no longer exist. A missing id makes
 * findRequiredView fail during bind.
 */
package cn.valririo.www.valririo_pos_android_new.activity.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class MessageShelfLifeWarnCtgFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.message.MessageShelfLifeWarnCtgFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.shelfLifeTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.shelf_life_tv, "field 'shelfLifeTv'"), R.id.shelf_life_tv, "field 'shelfLifeTv'");
        target.shelfLifeRemainTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.shelf_life_remain_tv, "field 'shelfLifeRemainTv'"), R.id.shelf_life_remain_tv, "field 'shelfLifeRemainTv'");
        target.priceTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'"), R.id.price_tv, "field 'priceTv'");
        target.titleLl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.title_ll, "field 'titleLl'"), R.id.title_ll, "field 'titleLl'");
        target.divider = (View) finder.findRequiredView(source, R.id.divider, "field 'divider'");
        target.messagesRecycleView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.messages_recycle_view, "field 'messagesRecycleView'"), R.id.messages_recycle_view, "field 'messagesRecycleView'");
        target.msgNullTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.msg_null_tv, "field 'msgNullTv'"), R.id.msg_null_tv, "field 'msgNullTv'");
        target.msgNullRl = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.msg_null_rl, "field 'msgNullRl'"), R.id.msg_null_rl, "field 'msgNullRl'");
    }

    @Override
    public void unbind(T target) {
        target.shelfLifeTv = null;
        target.shelfLifeRemainTv = null;
        target.priceTv = null;
        target.titleLl = null;
        target.divider = null;
        target.messagesRecycleView = null;
        target.msgNullTv = null;
        target.msgNullRl = null;
    }
}

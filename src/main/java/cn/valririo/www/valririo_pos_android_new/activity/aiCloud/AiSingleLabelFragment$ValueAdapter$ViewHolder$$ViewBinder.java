/*
 * Fills the three views of one product row (name text, check icon, root layout) into a row holder
 * and clears them again on unbind. The holder's constructor starts the binding, passing its row
 * view as the source.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class AiSingleLabelFragment$ValueAdapter$ViewHolder$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiSingleLabelFragment.ValueAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
    target.checkIv = finder.castView(finder.findRequiredView(source, R.id.check_iv, "field 'checkIv'"), R.id.check_iv, "field 'checkIv'");
    target.rootLl = finder.castView(finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'"), R.id.root_ll, "field 'rootLl'");
  }

  @Override
  public void unbind(T target) {
    // Each field set in bind is cleared here, so the holder no longer refers to the row's views.
    target.nameTv = null;
    target.checkIv = null;
    target.rootLl = null;
  }
}

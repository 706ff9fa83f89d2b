/*
 * Binds the two text views of one summary row into a ViewHolder and fails if either id is missing
 * from the row layout; unbind clears both. The ViewHolder constructor calls ButterKnife.bind,
 * which runs this once for each newly made holder.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class DailyStatementActivity$SummaryAdapter$ViewHolder$$ViewBinder<T extends DailyStatementActivity.SummaryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.info_tv, "field 'infoTv'");
    target.infoTv = finder.castView(view, R.id.info_tv, "field 'infoTv'");
  }

  @Override
  public void unbind(T target) {
    target.nameTv = null;
    target.infoTv = null;
  }
}

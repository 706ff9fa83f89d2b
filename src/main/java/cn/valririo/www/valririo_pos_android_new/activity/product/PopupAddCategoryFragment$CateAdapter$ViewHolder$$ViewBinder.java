/*
 * Binds one category row: bind finds name_tv and close_iv in source and stores them in the
 * holder's nameTv and closeIv, and unbind clears both.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopupAddCategoryFragment$CateAdapter$ViewHolder$$ViewBinder<T extends PopupAddCategoryFragment.CateAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Both views are required, so a row layout missing either id fails at bind time.
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.close_iv, "field 'closeIv'");
    target.closeIv = finder.castView(view, R.id.close_iv, "field 'closeIv'");
  }

  @Override public void unbind(T target) {
    target.nameTv = null;
    target.closeIv = null;
  }
}

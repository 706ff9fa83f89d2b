/*
 * Fills a spec row holder's quantity and spec-name text fields from its item view by id, and nulls
 * both on unbind; the holder's constructor runs bind for every row view the adapter inflates, and
 * a missing id makes findRequiredView throw.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopMultiSpecificationInputFragment$SpecAdapter$Holder$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.product.PopMultiSpecificationInputFragment.SpecAdapter.Holder>
  implements ButterKnife.ViewBinder<T>{
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
    target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
    view = finder.findRequiredView(source, R.id.spec_name_tv, "field 'specNameTv'");
    target.specNameTv = finder.castView(view, R.id.spec_name_tv, "field 'specNameTv'");
  }

  @Override
  public void unbind(T target) {
    target.qtyTv = null;
    target.specNameTv = null;
  }
}

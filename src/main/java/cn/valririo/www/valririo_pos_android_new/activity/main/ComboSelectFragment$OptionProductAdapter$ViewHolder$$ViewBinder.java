/*
 * Binds the ten views of one option product grid cell to the fields of an
 * OptionProductAdapter.ViewHolder, and clears them again. bind finds each required id inside the
 * cell view passed as source, casts it and stores it on the holder. unbind nulls the same ten
 * fields. No click handling is attached here; the adapter sets its own listeners on the bound
 * views.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class ComboSelectFragment$OptionProductAdapter$ViewHolder$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.main.ComboSelectFragment.OptionProductAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
    target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
    view = finder.findRequiredView(source, R.id.qty_rl, "field 'qtyRl'");
    target.qtyRl = finder.castView(view, R.id.qty_rl, "field 'qtyRl'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.attrs_tv, "field 'attrsTv'");
    target.attrsTv = finder.castView(view, R.id.attrs_tv, "field 'attrsTv'");
    view = finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'");
    target.priceTv = finder.castView(view, R.id.price_tv, "field 'priceTv'");
    view = finder.findRequiredView(source, R.id.detail_iv, "field 'detailIv'");
    target.detailIv = finder.castView(view, R.id.detail_iv, "field 'detailIv'");
    view = finder.findRequiredView(source, R.id.detail_ll, "field 'detailLl'");
    target.detailLl = finder.castView(view, R.id.detail_ll, "field 'detailLl'");
    view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
    target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
    view = finder.findRequiredView(source, R.id.sold_out_iv, "field 'soldOutIv'");
    target.soldOutIv = finder.castView(view, R.id.sold_out_iv, "field 'soldOutIv'");
    view = finder.findRequiredView(source, R.id.picture_rl, "field 'pictureRl'");
    target.pictureRl = finder.castView(view, R.id.picture_rl, "field 'pictureRl'");
  }

  @Override
  public void unbind(T target) {
    target.qtyTv = null;
    target.qtyRl = null;
    target.nameTv = null;
    target.attrsTv = null;
    target.priceTv = null;
    target.detailIv = null;
    target.detailLl = null;
    target.rootRl = null;
    target.soldOutIv = null;
    target.pictureRl = null;
  }
}

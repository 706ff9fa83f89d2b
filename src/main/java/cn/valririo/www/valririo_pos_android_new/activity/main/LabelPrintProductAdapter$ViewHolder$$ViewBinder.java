/*
 * Binds the eight views of one label-print list row to the fields of the adapter's row holder.
 * bind finds each id in the row view, casts the view to the field's type and stores it; none of
 * the views gets a click listener. unbind clears the same eight fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class LabelPrintProductAdapter$ViewHolder$$ViewBinder<T extends LabelPrintProductAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // A missing id makes findRequiredView fail with a message naming the quoted field, so the row
    // layout must contain all eight ids.
    View view;
    view = finder.findRequiredView(source, R.id.no_tv, "field 'noTv'");
    target.noTv = finder.castView(view, R.id.no_tv, "field 'noTv'");
    view = finder.findRequiredView(source, R.id.plu_name_tv, "field 'pluNameTv'");
    target.pluNameTv = finder.castView(view, R.id.plu_name_tv, "field 'pluNameTv'");
    view = finder.findRequiredView(source, R.id.tag_tv, "field 'tagTv'");
    target.tagTv = finder.castView(view, R.id.tag_tv, "field 'tagTv'");
    view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
    target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
    view = finder.findRequiredView(source, R.id.sale_ll, "field 'saleLl'");
    target.saleLl = finder.castView(view, R.id.sale_ll, "field 'saleLl'");
    view = finder.findRequiredView(source, R.id.amount_state_tv, "field 'amountStateTv'");
    target.amountStateTv = finder.castView(view, R.id.amount_state_tv, "field 'amountStateTv'");
    view = finder.findRequiredView(source, R.id.detail_rl, "field 'detailRl'");
    target.detailRl = finder.castView(view, R.id.detail_rl, "field 'detailRl'");
    view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
    target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
  }

  @Override
  public void unbind(T target) {
    target.noTv = null;
    target.pluNameTv = null;
    target.tagTv = null;
    target.remarkTv = null;
    target.saleLl = null;
    target.amountStateTv = null;
    target.detailRl = null;
    target.rootRl = null;
  }
}

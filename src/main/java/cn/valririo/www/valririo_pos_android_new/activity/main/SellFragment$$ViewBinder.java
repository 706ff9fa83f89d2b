/*
 * Wires the sell screen's layout into SellFragment's package-private fields for ButterKnife: bind
 * looks up each required view id in the source and casts it to the field's type, and unbind sets
 * the same five fields back to null so the fragment keeps no view references once its view is
 * gone.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class SellFragment$$ViewBinder<T extends SellFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field description is only used to name the field if the required view cannot be
    // found or cast.
    view = finder.findRequiredView(source, R.id.category_gv, "field 'categoryGv'");
    target.categoryGv = (GridView) finder.castView(view, R.id.category_gv, "field 'categoryGv'");
    view = finder.findRequiredView(source, R.id.subcategory_tv, "field 'subcategoryTv'");
    target.subcategoryTv = (TextView) finder.castView(view, R.id.subcategory_tv, "field 'subcategoryTv'");
    view = finder.findRequiredView(source, R.id.subcategory_ll, "field 'subcategoryLl'");
    target.subcategoryLl = (LinearLayout) finder.castView(view, R.id.subcategory_ll, "field 'subcategoryLl'");
    view = finder.findRequiredView(source, R.id.subcategory_dv, "field 'subcategoryDv'");
    // The divider field is typed as plain View, so it is assigned directly without a castView
    // step.
    target.subcategoryDv = view;
    view = finder.findRequiredView(source, R.id.product_rv, "field 'productRv'");
    target.productRv = (RecyclerView) finder.castView(view, R.id.product_rv, "field 'productRv'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the fields set in bind; SellFragment.onDestroyView reaches this through
    // ButterKnife.unbind.
    target.categoryGv = null;
    target.subcategoryTv = null;
    target.subcategoryLl = null;
    target.subcategoryDv = null;
    target.productRv = null;
  }
}

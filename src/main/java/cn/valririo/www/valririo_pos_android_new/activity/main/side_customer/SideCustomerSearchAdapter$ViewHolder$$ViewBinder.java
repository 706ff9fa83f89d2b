/*
 * Binds the six view fields of the search adapter's ViewHolder to views in a row layout, and
 * clears them again on unbind. Each field is set in two steps. findRequiredView looks up the id in
 * the source and fails if it is missing, using the quoted text to name the field in the error.
 * castView then converts the found view to the field's declared type.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.side_customer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class SideCustomerSearchAdapter$ViewHolder$$ViewBinder<T extends SideCustomerSearchAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string only labels the field in the failure message. It must match the field
    // it belongs to, or errors will point at the wrong one.
    view = finder.findRequiredView(source, R.id.customer_icon_iv, "field 'customerIconIv'");
    target.customerIconIv = finder.castView(view, R.id.customer_icon_iv, "field 'customerIconIv'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.phone_tv, "field 'phoneTv'");
    target.phoneTv = finder.castView(view, R.id.phone_tv, "field 'phoneTv'");
    view = finder.findRequiredView(source, R.id.balance_tv, "field 'balanceTv'");
    target.balanceTv = finder.castView(view, R.id.balance_tv, "field 'balanceTv'");
    view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
    target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every bound field releases the row's views so the holder no longer keeps them alive.
    target.customerIconIv = null;
    target.progressBar = null;
    target.nameTv = null;
    target.phoneTv = null;
    target.balanceTv = null;
    target.rootRl = null;
  }
}

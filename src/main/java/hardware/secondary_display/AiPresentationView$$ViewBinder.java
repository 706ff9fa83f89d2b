/*
 * Binds and releases the eight view fields of AiPresentationView through ButterKnife's finder.
 * bind looks up each required view by its resource id in the given source and casts it to the
 * field's type; the quoted field name goes into the exception message when a view is absent.
 * unbind nulls the same eight fields so the target no longer holds the views.
 */
package hardware.secondary_display;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class AiPresentationView$$ViewBinder<T extends AiPresentationView> implements ButterKnife.ViewBinder<T> {
  /**
   * castView casts to each field's declared type, so the view found for root_ll must itself be an
   * AiPresentationView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.first_rl, "field 'firstRl'");
    target.firstRl = finder.castView(view, R.id.first_rl, "field 'firstRl'");
    view = finder.findRequiredView(source, R.id.img_ll, "field 'imgLl'");
    target.imgLl = finder.castView(view, R.id.img_ll, "field 'imgLl'");
    view = finder.findRequiredView(source, R.id.sale_ls, "field 'saleLs'");
    target.saleLs = finder.castView(view, R.id.sale_ls, "field 'saleLs'");
    view = finder.findRequiredView(source, R.id.num_tv, "field 'numTv'");
    target.numTv = finder.castView(view, R.id.num_tv, "field 'numTv'");
    view = finder.findRequiredView(source, R.id.total_amount_tv, "field 'totalAmountTv'");
    target.totalAmountTv = finder.castView(view, R.id.total_amount_tv, "field 'totalAmountTv'");
    view = finder.findRequiredView(source, R.id.second_ll, "field 'secondLl'");
    target.secondLl = finder.castView(view, R.id.second_ll, "field 'secondLl'");
    view = finder.findRequiredView(source, R.id.pay_success_rl, "field 'paySuccessRl'");
    target.paySuccessRl = finder.castView(view, R.id.pay_success_rl, "field 'paySuccessRl'");
    view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'");
    target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
  }

  /**
   * Clears exactly the fields set in bind; a field added there needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.firstRl = null;
    target.imgLl = null;
    target.saleLs = null;
    target.numTv = null;
    target.totalAmountTv = null;
    target.secondLl = null;
    target.paySuccessRl = null;
    target.rootLl = null;
  }
}

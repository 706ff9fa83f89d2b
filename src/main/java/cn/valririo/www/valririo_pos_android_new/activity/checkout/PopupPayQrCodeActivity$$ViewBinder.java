/*
 * Connects the payment QR code screen's layout to its activity. bind stores the code image, hint
 * text and payment type image in the target's fields, and sends debounced clicks on close_ll to
 * target.onClick. close_ll is bound only for its click, so unbind clears just the three stored
 * fields. findRequiredView fails with the quoted description if any id is missing from the layout.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopupPayQrCodeActivity$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.checkout.PopupPayQrCodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pay_code_iv, "field 'payCodeIv'");
    target.payCodeIv = finder.castView(view, R.id.pay_code_iv, "field 'payCodeIv'");
    view = finder.findRequiredView(source, R.id.hint_tv, "field 'hintTv'");
    target.hintTv = finder.castView(view, R.id.hint_tv, "field 'hintTv'");
    view = finder.findRequiredView(source, R.id.pay_type_iv, "field 'payTypeIv'");
    target.payTypeIv = finder.castView(view, R.id.pay_type_iv, "field 'payTypeIv'");
    view = finder.findRequiredView(source, R.id.close_ll, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.payCodeIv = null;
    target.hintTv = null;
    target.payTypeIv = null;
  }
}

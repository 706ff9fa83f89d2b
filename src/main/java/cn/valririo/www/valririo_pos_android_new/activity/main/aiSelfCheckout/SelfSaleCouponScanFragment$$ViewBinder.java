/*
 * Binds the scan dialog's close icon, manual-entry row and scanner EditText to
 * SelfSaleCouponScanFragment's fields. Only the first two get debounced click listeners that call
 * onViewClicked, and unbind clears all three fields.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class SelfSaleCouponScanFragment$$ViewBinder<T extends SelfSaleCouponScanFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.close_iv, "field 'closeIv' and method 'onViewClicked'");
    target.closeIv = finder.castView(view, R.id.close_iv, "field 'closeIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Tapping this row makes the fragment switch to manual entry, but only when a listener is set.
    view = finder.findRequiredView(source, R.id.enter_num_ll, "field 'enterNumLl' and method 'onViewClicked'");
    target.enterNumLl = finder.castView(view, R.id.enter_num_ll, "field 'enterNumLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // keywordEt needs no click listener; the fragment reads it through its own key listener.
    target.keywordEt = finder.castView(finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'"), R.id.keyword_et, "field 'keywordEt'");
  }

  @Override
  public void unbind(T target) {
    target.closeIv = null;
    target.enterNumLl = null;
    target.keywordEt = null;
  }
}

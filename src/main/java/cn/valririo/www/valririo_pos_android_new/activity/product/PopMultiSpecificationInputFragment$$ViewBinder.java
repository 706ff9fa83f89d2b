/*
 * Connects the multi-spec input fragment to its layout: bind finds each required view by id, casts
 * it into the matching field, and sends close-button clicks to the fragment's onClick through a
 * DebouncingOnClickListener, while unbind clears the view fields again.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopMultiSpecificationInputFragment$$ViewBinder<T extends cn.valririo.www.valririo_pos_android_new.activity.product.PopMultiSpecificationInputFragment>
  implements ButterKnife.ViewBinder<T>{
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from the inflated layout and puts the quoted
    // description in the message, so dialog_multi_spec_input must contain every id listed here.
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.spec_tv, "field 'specTv'");
    target.specTv = finder.castView(view, R.id.spec_tv, "field 'specTv'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.keyboard_ll, "field 'keyboardLl'");
    target.keyboardLl = finder.castView(view, R.id.keyboard_ll, "field 'keyboardLl'");
    view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl'");
    target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
    view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the five fields are nulled; the fragment calls this through ButterKnife.unbind in
    // onDestroyView, so it holds no views once its view is destroyed.
    target.nameTv = null;
    target.specTv = null;
    target.recyclerView = null;
    target.keyboardLl = null;
    target.rootLl = null;
  }
}

/*
 * Binds the remark popup's close, cancel and OK buttons, its text field, root layout and title to
 * the fragment's fields, looking each up by id in the inflated view and failing through the finder
 * if one is missing. All three buttons get debouncing listeners that forward to the fragment's
 * onClick, which tells them apart by id. unbind sets every field back to null when the fragment's
 * view is destroyed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PopupRemark$$ViewBinder<T extends PopupRemark> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One lookup into a local feeds both the field cast and the listener registration.
    view = (View) finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
    target.closeIb = (ImageButton) finder.castView(view, R.id.close_ib, "field 'closeIb'");
    // Rapid repeated taps are dropped by the debouncing listener, so OK cannot quickly fire the
    // remark callback several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.remarkEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt'"), R.id.remark_et, "field 'remarkEt'");
    view = (View) finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = (Button) finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = (Button) finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The cast requires root_rl to be a LinearLayout in the layout, otherwise the finder reports
    // the field.
    target.rootRl = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'"), R.id.root_rl, "field 'rootRl'");
    target.titleTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
  }

  @Override
  public void unbind(T target) {
    // Reached through ButterKnife.unbind in onDestroyView, so the fragment holds no views between
    // view teardown and recreation.
    target.closeIb = null;
    target.remarkEt = null;
    target.cancelBtn = null;
    target.okBtn = null;
    target.rootRl = null;
    target.titleTv = null;
  }
}

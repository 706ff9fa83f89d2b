/*
 * Connects the six password-dot image views of CustomerPasswordSettingActivity to its fields, and
 * routes taps on the close button to the activity's onClick through a debouncing listener. The
 * close button is found and given its listener but is not stored in a field. Every lookup is
 * required, so a layout missing any of these ids makes the bind fail. unbind clears only the six
 * dot fields and leaves the click listener on the button.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class CustomerPasswordSettingActivity$$ViewBinder<T extends CustomerPasswordSettingActivity> implements ButterKnife.ViewBinder<T> {
   /**
    * The dots are bound in index order 0 to 5, matching the indexes that setDotState maps to each
    * field.
    */
   public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      target.password0 = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.password0, "field 'password0'"), R.id.password0, "field 'password0'");
      target.password1 = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.password1, "field 'password1'"), R.id.password1, "field 'password1'");
      target.password2 = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.password2, "field 'password2'"), R.id.password2, "field 'password2'");
      target.password3 = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.password3, "field 'password3'"), R.id.password3, "field 'password3'");
      target.password4 = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.password4, "field 'password4'"), R.id.password4, "field 'password4'");
      target.password5 = (ImageView)finder.castView((View)finder.findRequiredView(source, R.id.password5, "field 'password5'"), R.id.password5, "field 'password5'");
      ((View)finder.findRequiredView(source, R.id.close_ib, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
         // The listener passes the clicked view to onClick, which ignores it and cancels the
         // activity.
         public void doClick(View view) {
            target.onClick(view);
         }
      });
   }

   /**
    * Only the dot fields are nulled, since the close button was never stored on the target.
    */
   public void unbind(T target) {
      target.password0 = null;
      target.password1 = null;
      target.password2 = null;
      target.password3 = null;
      target.password4 = null;
      target.password5 = null;
   }
}

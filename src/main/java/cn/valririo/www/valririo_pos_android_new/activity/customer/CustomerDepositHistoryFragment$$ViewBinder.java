/*
 * Connects the two views that CustomerDepositHistoryFragment uses to its fields, and sends clicks
 * on the close button to the fragment's onClick. Both lookups are required, so the bind fails if
 * either id is missing from the inflated layout.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class CustomerDepositHistoryFragment$$ViewBinder<T extends CustomerDepositHistoryFragment> implements ButterKnife.ViewBinder<T> {
   /**
    * The click listener is a DebouncingOnClickListener, so a quick second tap is dropped before it
    * reaches target.onClick.
    */
   public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view = (View)finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
      target.closeIb = (ImageButton)finder.castView(view, R.id.close_ib, "field 'closeIb'");
      view.setOnClickListener(new DebouncingOnClickListener() {
         public void doClick(View clickedView) {
            target.onClick(clickedView);
         }
      });
      target.depositList = (ListView)finder.castView((View)finder.findRequiredView(source, R.id.deposit_list, "field 'depositList'"), R.id.deposit_list, "field 'depositList'");
   }

   /**
    * Clears both view fields so the fragment keeps no references to views after unbind.
    */
   public void unbind(T target) {
      target.closeIb = null;
      target.depositList = null;
   }
}

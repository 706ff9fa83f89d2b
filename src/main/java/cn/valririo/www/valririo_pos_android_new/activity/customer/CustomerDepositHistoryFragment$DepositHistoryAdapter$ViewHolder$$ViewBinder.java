/*
 * Fills the seven TextView fields of one deposit-history row holder from that row's inflated view,
 * and clears them again on unbind. The holder's constructor triggers bind through
 * ButterKnife.bind, so every recycled row view keeps a holder with all fields set. Each lookup is
 * required, so a row layout missing any of these ids makes the bind fail instead of leaving a null
 * field that bindData would later use.
 */
package cn.valririo.www.valririo_pos_android_new.activity.customer;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class CustomerDepositHistoryFragment$DepositHistoryAdapter$ViewHolder$$ViewBinder<T extends CustomerDepositHistoryFragment.DepositHistoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
   /**
    * source is the row view passed to the ViewHolder constructor, and each id is looked up inside
    * that row only.
    */
   public void bind(ButterKnife.Finder finder, T target, Object source) {
      target.depositTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.deposit_tv, "field 'depositTv'"), R.id.deposit_tv, "field 'depositTv'");
      target.productNameTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.product_name_tv, "field 'productNameTv'"), R.id.product_name_tv, "field 'productNameTv'");
      target.depositQtyTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.deposit_qty_tv, "field 'depositQtyTv'"), R.id.deposit_qty_tv, "field 'depositQtyTv'");
      target.depositTimeTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.deposit_time_tv, "field 'depositTimeTv'"), R.id.deposit_time_tv, "field 'depositTimeTv'");
      target.depositGuiderTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.deposit_guider_tv, "field 'depositGuiderTv'"), R.id.deposit_guider_tv, "field 'depositGuiderTv'");
      target.storeNameTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.store_name_tv, "field 'storeNameTv'"), R.id.store_name_tv, "field 'storeNameTv'");
      target.remarkTv = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'"), R.id.remark_tv, "field 'remarkTv'");
   }

   /**
    * Nulls only the fields; the row views themselves stay attached to the list.
    */
   public void unbind(T target) {
      target.depositTv = null;
      target.productNameTv = null;
      target.depositQtyTv = null;
      target.depositTimeTv = null;
      target.depositGuiderTv = null;
      target.storeNameTv = null;
      target.remarkTv = null;
   }
}

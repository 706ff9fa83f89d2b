/*
 * Holder for a row with no data: it binds no fields and bindItem does nothing, so the row shows
 * only its layout.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.valririo_pos_android_new.view.adapter.BaseViewHolder;

public class OrderEmptyViewHolder extends BaseViewHolder {
    public OrderEmptyViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bindItem(OrderChildItem item) {

    }
}

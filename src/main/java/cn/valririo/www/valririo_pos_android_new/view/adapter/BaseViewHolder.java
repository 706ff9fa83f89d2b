/*
 * Base ViewHolder whose itemPosition holds the index of the row's group in the data list, as set
 * by the adapter on each bind. A child row therefore reports its parent group's index, not its own
 * row number.
 */
package cn.valririo.www.valririo_pos_android_new.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 分组列表里的一行。itemPosition 是这一行所属分组在数据列表中的序号(不是展开后的行号)，
 * 绑定时由适配器设置。
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * Starts as NO_POSITION and keeps that value until an adapter first binds the holder.
     */
    private int itemPosition = RecyclerView.NO_POSITION;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }
}

/*
 * Single-method callback; implementers receive the tapped cell's position as an int.
 */
package cn.valririo.www.view;

/**
 * MyGridView 的"可能的点击"：按下与抬起落在同一格且滑动很少时回调。
 */
public interface OnItemMaybeClickListener {
    void onItemMaybeClick(int position);
}

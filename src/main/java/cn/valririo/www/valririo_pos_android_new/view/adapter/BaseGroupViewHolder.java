/*
 * Holder for a group row that keeps its own expanded and selected flags. Each flag calls its hook
 * method only when the value actually changes. The adapter sets both flags on every bind, so a
 * subclass restyles the row by overriding the hooks.
 */
package cn.valririo.www.valririo_pos_android_new.view.adapter;

import android.view.View;

/**
 * 分组列表的组行：记录展开、选中状态，状态变化时回调子类。
 */
public class BaseGroupViewHolder<G, C> extends BaseViewHolder<G> {

    private boolean expanded;

    private boolean selected;

    public BaseGroupViewHolder(View itemView) {
        super(itemView);
    }

    /** 组在数据列表中的序号 */
    public int getGroupPosition() {
        // The adapter stores the group's index in items here, so this is the group index and not
        // the row number.
        return getItemPosition();
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** 绑定时由适配器调用，子类据此切换组行的外观 */
    public void setExpanded(boolean expanded) {
        // The hook fires only when the value changes. The field starts false, so binding a
        // collapsed group to a new holder calls nothing; a recycled holder fires the hook when its
        // old state differs.
        boolean changed = this.expanded != expanded;
        this.expanded = expanded;
        if (changed) {
            onExpandStateChanged(expanded);
        }
    }

    public void onExpandStateChanged(boolean expanded) {
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            onSelectedChanged(selected);
        }
    }

    public void onSelectedChanged(boolean selected) {
    }
}

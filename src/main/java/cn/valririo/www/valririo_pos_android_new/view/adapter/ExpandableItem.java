/*
 * Gives a group's list of children and whether the group can expand.
 */
package cn.valririo.www.valririo_pos_android_new.view.adapter;

import java.util.List;

/**
 * 可展开的分组数据：一组及其子项。
 */
public interface ExpandableItem<C> {

    List<C> getChildren();

    boolean isExpandable();
}

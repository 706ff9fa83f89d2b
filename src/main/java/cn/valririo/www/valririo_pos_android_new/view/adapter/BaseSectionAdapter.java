/*
 * Expandable grouped list adapter. Each group takes one row, followed by its children when it is
 * expanded, and an optional footer row comes last. locate maps an adapter row to a group and child
 * index by walking the groups, and getItemCount uses the same child counts. Expanded groups are
 * tracked by equals in expandedGroups, while the selected group is tracked by index. Callers must
 * report removals and insertions through notifyRemoved and notifyInserted so that the index stays
 * correct. Every change refreshes the whole list.
 */
package cn.valririo.www.valririo_pos_android_new.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.view.FooterViewHolder;

/**
 * 可展开的分组列表适配器：每组一行，展开的组在其下列出子项；末尾可显示"加载更多"底部栏。
 * 点组行选中该组，isExpandableGroup 为真的组同时展开/收起。
 * 子类给出组行、子项行的 viewType 与 ViewHolder。
 */
public abstract class BaseSectionAdapter<G extends ExpandableItem<C>, C, GVH extends BaseGroupViewHolder, CVH extends BaseViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Subclass view types are shifted into separate ranges: a group type t becomes 100000+t and a
     * child type becomes 300000+t. onCreateViewHolder splits the two at 200000, so group types
     * must stay below 100000 and child types at or above -100000.
     */
    private static final int GROUP_TYPE_BASE = 100000;
    private static final int CHILD_TYPE_BASE = 300000;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    protected List<G> items;

    /** 已展开的组(按 equals 匹配，列表刷新后仍保持) */
    private final List<G> expandedGroups = new ArrayList<>();

    /**
     * Index into items of the selected group, or -1 when no group is selected.
     */
    private int selectedGroup = -1;

    private boolean footerShown = false;

    /**
     * Only changes what the footer shows: a spinner with loading text, or the pull-up prompt.
     */
    private boolean loading = false;

    public BaseSectionAdapter(List<G> items) {
        this.items = items;
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int groupPosition, G group);

    public abstract void onBindChildViewHolder(CVH holder, int groupPosition, int childPosition, C child);

    public abstract int getGroupItemViewType(int groupPosition);

    public abstract int getChildItemViewType(int groupPosition, int childPosition);

    public abstract boolean isExpandableGroup(int groupPosition);

    public List<G> getItems() {
        return items;
    }

    public List<G> getDataList() {
        return items;
    }

    public boolean isExpanded(int groupPosition) {
        // An index out of range simply counts as not expanded.
        return groupPosition >= 0 && groupPosition < items.size() && expandedGroups.contains(items.get(groupPosition));
    }

    public void setExpanded(int groupPosition, boolean expanded) {
        G group = items.get(groupPosition);
        // Removing before adding keeps at most one equal entry per group, whatever state it had
        // before.
        expandedGroups.remove(group);
        if (expanded) {
            expandedGroups.add(group);
        }
        notifyDataSetChanged();
    }

    private int childCount(int groupPosition) {
        if (!isExpanded(groupPosition)) {
            return 0;
        }
        List<C> children = items.get(groupPosition).getChildren();
        // A collapsed group, or a group whose children list is null, has no child rows.
        return children == null ? 0 : children.size();
    }

    /** 展开后的行号 → {组序号, 子项序号(组行为 -1)}；底部栏返回 null */
    private int[] locate(int position) {
        int row = 0;
        for (int g = 0; g < items.size(); g++) {
            if (row == position) {
                return new int[]{g, -1};
            }
            row++;
            int count = childCount(g);
            if (position < row + count) {
                return new int[]{g, position - row};
            }
            row += count;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (items != null) {
            for (int g = 0; g < items.size(); g++) {
                count += 1 + childCount(g);
            }
        }
        // The footer adds one row after all the groups and their children, and locate maps that
        // row to null.
        return count + (footerShown ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int[] loc = locate(position);
        if (loc == null) {
            return TYPE_FOOTER;
        }
        if (loc[1] < 0) {
            return GROUP_TYPE_BASE + getGroupItemViewType(loc[0]);
        }
        return CHILD_TYPE_BASE + getChildItemViewType(loc[0], loc[1]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_foot, parent, false);
            return new FooterViewHolder(view);
        }
        // The split point works out to 300000 - 100000 = 200000, halfway between the two bases.
        if (viewType >= CHILD_TYPE_BASE - (CHILD_TYPE_BASE - GROUP_TYPE_BASE) / 2) {
            return onCreateChildViewHolder(parent, viewType - CHILD_TYPE_BASE);
        }
        return onCreateGroupViewHolder(parent, viewType - GROUP_TYPE_BASE);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer is bound from the loading flag alone and has no group data.
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footer = (FooterViewHolder) holder;
            if (footer.progressBar != null) {
                footer.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
            if (footer.loadTv != null) {
                footer.loadTv.setText(loading ? R.string.loading_more : R.string.pull_up_load_more);
            }
            return;
        }
        int[] loc = locate(position);
        if (loc == null) {
            return;
        }
        final int groupPosition = loc[0];
        if (loc[1] < 0) {
            GVH groupHolder = (GVH) holder;
            // Child rows also receive the group index, not their child index.
            groupHolder.setItemPosition(groupPosition);
            onBindGroupViewHolder(groupHolder, groupPosition, items.get(groupPosition));
            // The flags are applied after the subclass bind, so the hooks can restyle whatever
            // onBindGroupViewHolder set up.
            groupHolder.setExpanded(isExpanded(groupPosition));
            groupHolder.setSelected(groupPosition == selectedGroup);
            // The listener is set again on each bind so that it captures the group index of the
            // current row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGroupClicked(groupPosition);
                }
            });
        } else {
            CVH childHolder = (CVH) holder;
            childHolder.setItemPosition(groupPosition);
            onBindChildViewHolder(childHolder, groupPosition, loc[1], items.get(groupPosition).getChildren().get(loc[1]));
        }
    }

    /**
     * Selection moves even for a group that cannot expand. Either branch then refreshes every row
     * so the previously selected row is redrawn.
     */
    private void onGroupClicked(int groupPosition) {
        selectedGroup = groupPosition;
        if (isExpandableGroup(groupPosition)) {
            setExpanded(groupPosition, !isExpanded(groupPosition));
        } else {
            notifyDataSetChanged();
        }
    }

    /** 组的数据变化后刷新 */
    public void refreshItem(int groupPosition) {
        notifyDataSetChanged();
    }

    /** 数据列表里删除了一组之后调用 */
    public void notifyRemoved(int groupPosition) {
        // Shifts the selection to follow the removal. For example, with 5 selected and 2 removed,
        // the selection becomes 4; when the selected group itself is removed, the selection is
        // cleared.
        if (selectedGroup == groupPosition) {
            selectedGroup = -1;
        } else if (selectedGroup > groupPosition) {
            selectedGroup--;
        }
        // Drops expanded entries that no longer equal any group in items.
        expandedGroups.retainAll(items);
        notifyDataSetChanged();
    }

    /** 数据列表里从 start 起插入了 count 组之后调用 */
    public void notifyInserted(int start, int count) {
        // For example, with 3 selected and 2 groups inserted at 1, the selection moves to 5; a
        // selection before start stays where it is.
        if (selectedGroup >= start) {
            selectedGroup += count;
        }
        notifyDataSetChanged();
    }

    public void showFooter() {
        if (!footerShown) {
            footerShown = true;
            notifyDataSetChanged();
        }
    }

    public void hideFooter() {
        if (footerShown) {
            footerShown = false;
            notifyDataSetChanged();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Refreshes even when the value is unchanged, so the footer always redraws with the current
     * state.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }
}

/*
 * Flattens a list of parents, each with its own children, into RecyclerView rows: one row for each
 * parent, followed by that parent's child rows while it is expanded. locate turns an adapter
 * position into a parent index and a child index by walking the parents and counting their rows.
 * getItemCount, getItemViewType and onBindViewHolder all go through it, so each lookup takes time
 * in proportion to the number of parents. Expansion is either global (expand) or per parent
 * (expandedParents). setExpand and toggleParent both redraw every row with notifyDataSetChanged.
 * Subclasses supply the holders, the binding and the view types.
 */
package cn.valririo.www.valririo_pos_android_new.view.section;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.valririo_pos_android_new.view.adapter.BaseGroupViewHolder;
import cn.valririo.www.valririo_pos_android_new.view.adapter.BaseViewHolder;
import cn.valririo.www.valririo_pos_android_new.view.adapter.ExpandableItem;

/**
 * 两级列表适配器：每个父项一行(分节头)，其下是它的子项行。
 * isExpand 为真时所有父项都展开；为假时只展开被点开的父项(点父项行切换)。
 * viewType 直接用子类给的父项/子项类型，isSectionHeader 判断一个类型是不是父项行。
 */
public abstract class BaseSectionAdapter<P extends ExpandableItem, C, PVH extends BaseGroupViewHolder, CVH extends BaseViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, not copied; getItemCount treats null as an empty list.
     */
    protected List<P> parentList;

    /**
     * True by default, so every parent starts expanded and clicks on parent rows do nothing.
     */
    private boolean expand = true;

    /** isExpand 为假时已展开的父项(按 equals 匹配) */
    private final List<P> expandedParents = new ArrayList<>();

    public BaseSectionAdapter(List<P> parentList) {
        this.parentList = parentList;
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup, int viewType);

    public abstract void bindParentViewHolder(PVH parentViewHolder, int parentPosition, P parent);

    public abstract void bindChildViewHolder(CVH childViewHolder, int parentPosition, int childPosition, C child);

    public abstract int getParentType(int parentPosition);

    public abstract int getChildType(int parentPosition, int childPosition);

    /**
     * Picks between parent and child holders in onCreateViewHolder, so it must return true for
     * every type getParentType returns and false for every type getChildType returns.
     */
    public abstract boolean isSectionHeader(int viewType);

    public List<P> getParentList() {
        return parentList;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
        // Clearing here means that switching to collapsed mode always starts with every parent
        // closed.
        expandedParents.clear();
        notifyDataSetChanged();
    }

    public boolean isParentExpanded(int parentPosition) {
        // Matching uses equals on the parent object, so two equal parents open and close together.
        return expand || expandedParents.contains(parentList.get(parentPosition));
    }

    /**
     * Number of rows shown under a parent: 0 when it is collapsed or its children list is null.
     */
    private int childCount(int parentPosition) {
        if (!isParentExpanded(parentPosition)) {
            return 0;
        }
        List children = parentList.get(parentPosition).getChildren();
        return children == null ? 0 : children.size();
    }

    /**
     * Returns {parent, -1} for a parent row, {parent, childIndex} for a child row, and {-1, -1}
     * past the end. Example with all parents expanded, A having 2 children and B having 1:
     * position 0 gives {0,-1}, position 2 gives {0,1}, position 3 gives {1,-1} and position 4
     * gives {1,0}.
     */
    private int[] locate(int position) {
        int row = 0;
        for (int p = 0; p < parentList.size(); p++) {
            if (row == position) {
                return new int[]{p, -1};
            }
            row++;
            int count = childCount(p);
            // Checked after the parent row is counted, so position - row is the zero-based child
            // index.
            if (position < row + count) {
                return new int[]{p, position - row};
            }
            row += count;
        }
        return new int[]{-1, -1};
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (parentList != null) {
            for (int p = 0; p < parentList.size(); p++) {
                // Each parent adds its own row plus its visible children.
                count += 1 + childCount(p);
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] loc = locate(position);
        if (loc[1] < 0) {
            return getParentType(loc[0]);
        }
        return getChildType(loc[0], loc[1]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isSectionHeader(viewType)) {
            return onCreateParentViewHolder(parent, viewType);
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] loc = locate(position);
        final int parentPosition = loc[0];
        // A position past the last row binds nothing.
        if (parentPosition < 0) {
            return;
        }
        if (loc[1] < 0) {
            PVH parentHolder = (PVH) holder;
            parentHolder.setItemPosition(parentPosition);
            bindParentViewHolder(parentHolder, parentPosition, parentList.get(parentPosition));
            // Applied after bindParentViewHolder, so the expanded state is set last.
            parentHolder.setExpanded(isParentExpanded(parentPosition));
            // The listener keeps the parentPosition from this bind. Each toggle rebinds every row,
            // which installs fresh listeners.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleParent(parentPosition);
                }
            });
        } else {
            CVH childHolder = (CVH) holder;
            // Child holders also receive the parent position, not the child index, as their item
            // position.
            childHolder.setItemPosition(parentPosition);
            bindChildViewHolder(childHolder, parentPosition, loc[1], (C) parentList.get(parentPosition).getChildren().get(loc[1]));
        }
    }

    /**
     * Works only in collapsed mode. It removes the parent if it is open and adds it otherwise,
     * then redraws all rows because the row count changed.
     */
    private void toggleParent(int parentPosition) {
        if (expand) {
            return;
        }
        P parent = parentList.get(parentPosition);
        if (!expandedParents.remove(parent)) {
            expandedParents.add(parent);
        }
        notifyDataSetChanged();
    }

    /** 父项数据变化后刷新 */
    public void notifyParentChanged(int parentPosition) {
        // The position argument is not used, so every row is rebound.
        notifyDataSetChanged();
    }
}

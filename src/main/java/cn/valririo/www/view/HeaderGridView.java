/*
 * GridView that shows header views before the adapter's items by wrapping that adapter in
 * HeaderViewGridAdapter. Each header takes a whole row, so the wrapper reports numColumns cells
 * per header. The first cell holds the header inside a FullWidthLayout, which is widened and
 * shifted to span the grid; the other cells are invisible placeholders as tall as the header. The
 * wrapper's column count must match the grid's. setAdapter seeds it from the best count known so
 * far, setNumColumns passes later changes on, and onMeasure corrects it once the grid has
 * measured.
 */
package cn.valririo.www.view;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加表头的 GridView。每个表头占一整行：行首格子放表头，其余格子是等高的空白占位，
 * 所以 onItemClick 的位置从表头行之后的 numColumns * 表头数 开始才是数据。
 * addHeaderView 要在 setAdapter 之前调用。
 */
public class HeaderGridView extends GridView {

    /**
     * Holds the FullWidthLayout containers, not the caller's views. The wrapper shares this same
     * list, so a header added later shows up after the notify below.
     */
    private final List<View> headerViews = new ArrayList<>();
    /** setNumColumns 设下的列数（XML 的 numColumns 在父类构造时经它设入，故不带初值）；getNumColumns 要测量后才有 */
    private int requestedColumns;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeaderView(View v) {
        FrameLayout container = new FullWidthLayout(getContext());
        container.addView(v);
        headerViews.add(container);
        // An adapter set while there were no headers is not wrapped, so a new header shows only
        // after setAdapter is called again.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).notifyDataSetChanged();
        }
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Without headers, or with a null adapter, the adapter is used as it is.
        if (headerViews.size() > 0 && adapter != null) {
            HeaderViewGridAdapter wrapper = new HeaderViewGridAdapter(headerViews, adapter);
            // getNumColumns is not positive until the grid has measured, so the count from
            // setNumColumns is used then.
            int columns = getNumColumns() > 0 ? getNumColumns() : requestedColumns;
            // A count of 1 or less leaves the wrapper at its default of one column, and onMeasure
            // corrects it later.
            if (columns > 1) {
                wrapper.setNumColumns(columns);
            }
            super.setAdapter(wrapper);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        requestedColumns = numColumns;
        // Keeps the header rows aligned when the column count changes after setAdapter; the
        // wrapper ignores counts of 0 or less.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).setNumColumns(numColumns);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ListAdapter adapter = getAdapter();
        int columns = getNumColumns();
        // Measures again only when the counts differ, because a new count changes the number of
        // header cells. Example: with 2 headers, the wrapper at 1 column and the grid measuring 3
        // columns, the header cells go from 2 to 6, and the second pass lays out the 6 cells.
        if (adapter instanceof HeaderViewGridAdapter && columns > 0
                && ((HeaderViewGridAdapter) adapter).numColumns != columns) {
            ((HeaderViewGridAdapter) adapter).setNumColumns(columns);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** 表头容器：宽度取整个 GridView 的宽度 */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's inner width so the header spans every column rather than one cell.
            // Before the grid has measured, this is 0 or less and the cell's spec is kept.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                // UNSPECIFIED becomes EXACTLY so the width takes effect; the other modes keep
                // their mode with the new size.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.EXACTLY : MeasureSpec.getMode(widthMeasureSpec));
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // 表头从网格左边缘开始，而不是从所在格子的左边
            int realLeft = HeaderGridView.this.getPaddingLeft() + getPaddingLeft();
            // Moves the container by the difference. For example, left 10 and realLeft 4 shift it
            // by -6.
            if (realLeft != left) {
                offsetLeftAndRight(realLeft - left);
            }
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    /**
     * 包装原适配器，在数据前插入表头行。
     */
    public static class HeaderViewGridAdapter implements WrapperListAdapter, Filterable {

        /**
         * The wrapper's own observers, usually the GridView. The observer registered in the
         * constructor forwards changes from the wrapped adapter to them.
         */
        private final DataSetObservable dataSetObservable = new DataSetObservable();
        private final ListAdapter adapter;
        private final List<View> headers;
        /**
         * Stays 1 until set; each header takes numColumns cells.
         */
        private int numColumns = 1;

        public HeaderViewGridAdapter(List<View> headers, ListAdapter adapter) {
            this.headers = headers;
            this.adapter = adapter;
            if (adapter != null) {
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        dataSetObservable.notifyChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        dataSetObservable.notifyInvalidated();
                    }
                });
            }
        }

        public void setNumColumns(int numColumns) {
            // Ignores counts of 0 or less and unchanged counts. A real change notifies because the
            // number of header cells changes.
            if (numColumns > 0 && this.numColumns != numColumns) {
                this.numColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        public int getHeadersCount() {
            return headers.size();
        }

        /**
         * Example: 2 headers in a 3-column grid take 6 cells, so data item 0 is at position 6.
         */
        private int headerCells() {
            return headers.size() * numColumns;
        }

        @Override
        public int getCount() {
            return headerCells() + (adapter == null ? 0 : adapter.getCount());
        }

        @Override
        public boolean isEmpty() {
            // Empty only when there are no headers and no data.
            return (adapter == null || adapter.isEmpty()) && headers.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Any header makes this false, because header and placeholder cells are disabled.
            return adapter == null || (headers.isEmpty() && adapter.areAllItemsEnabled());
        }

        @Override
        public boolean isEnabled(int position) {
            int cells = headerCells();
            if (position < cells) {
                // Header and placeholder cells cannot be clicked or selected.
                return false;
            }
            return adapter != null && adapter.isEnabled(position - cells);
        }

        @Override
        public Object getItem(int position) {
            int cells = headerCells();
            if (position < cells) {
                return null;
            }
            return adapter == null ? null : adapter.getItem(position - cells);
        }

        @Override
        public long getItemId(int position) {
            int cells = headerCells();
            if (adapter != null && position >= cells) {
                return adapter.getItemId(position - cells);
            }
            // Returns -1 for header cells and when there is no wrapped adapter.
            return -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter != null && adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cells = headerCells();
            if (position < cells) {
                // position / numColumns picks the header, and position % numColumns == 0 marks the
                // first cell of its row. With 3 columns, positions 3, 4 and 5 belong to header 1,
                // and only position 3 returns the header.
                View header = headers.get(position / numColumns);
                if (position % numColumns == 0) {
                    return header;
                }
                // 占位格：与表头同高、不可见
                View placeholder = convertView != null && !(headers.contains(convertView)) ? convertView : new View(parent.getContext());
                placeholder.setVisibility(View.INVISIBLE);
                placeholder.setMinimumHeight(header.getHeight());
                return placeholder;
            }
            // Data positions are shifted back by the number of header cells.
            return adapter.getView(position - cells, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            int cells = headerCells();
            if (position < cells) {
                // Headers use IGNORE_ITEM_VIEW_TYPE so the recycler never passes them to other
                // cells as convertView. Placeholders get the type just past the wrapped adapter's
                // own types.
                return position % numColumns == 0 ? headerViewType() : placeholderViewType();
            }
            return adapter == null ? 0 : adapter.getItemViewType(position - cells);
        }

        private int headerViewType() {
            return IGNORE_ITEM_VIEW_TYPE;
        }

        private int placeholderViewType() {
            // Equal to the wrapped adapter's type count, which is one above its highest type;
            // getViewTypeCount reserves this slot with its +1.
            return adapter == null ? 0 : adapter.getViewTypeCount();
        }

        @Override
        public int getViewTypeCount() {
            // The +1 is for placeholders. The header type falls outside this count because headers
            // are not recycled.
            return (adapter == null ? 1 : adapter.getViewTypeCount()) + 1;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            dataSetObservable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            dataSetObservable.unregisterObserver(observer);
        }

        @Override
        public Filter getFilter() {
            // Filtering goes to the wrapped adapter; the result is null when that adapter cannot
            // filter.
            if (adapter instanceof Filterable) {
                return ((Filterable) adapter).getFilter();
            }
            return null;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        public void notifyDataSetChanged() {
            // Tells the grid to lay out again; addHeaderView and setNumColumns rely on this.
            dataSetObservable.notifyChanged();
        }
    }
}

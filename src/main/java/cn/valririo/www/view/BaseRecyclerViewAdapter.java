/*
 * Base RecyclerView adapter that shows a data list plus an optional last footer row. The footer's
 * text and progress bar reflect a load-more state. A scroll listener on the given RecyclerView
 * calls OnLoadMoreListener once the last row is visible, but only while the footer is shown, the
 * data is non-empty and the state is neither loading nor end. Callers drive the state by calling
 * loadMoreStart when a page request begins, then loadMoreSuccess, loadMoreEnd or loadMoreFail.
 * Subclasses create and bind the data rows, and every data row gets a click listener that reports
 * its adapter position.
 */
package cn.valririo.www.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

/**
 * 列表适配器基类：持有数据列表、条目点击监听，以及可选的"加载更多"底部栏。
 * 子类只需实现 createHolder / bindHolder / getViewType。
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** 底部栏的 viewType，不与子类的类型冲突 */
    public static final int TYPE_FOOTER = Integer.MIN_VALUE;

    /**
     * Load-more states. STATE_LOADING and STATE_END block the scroll trigger; STATE_IDLE and
     * STATE_FAIL let it fire.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_END = 2;
    private static final int STATE_FAIL = 3;

    protected List<T> mDataList;

    protected RecyclerView mRecyclerView;

    /**
     * Off by default. setShowFooter does not notify the adapter, so the footer appears or
     * disappears at the next refresh.
     */
    private boolean showFooter = false;

    private int loadState = STATE_IDLE;

    private OnItemClickListener onItemClickListener;

    private OnLoadMoreListener onLoadMoreListener;

    /**
     * The scroll listener is attached only here; with a null RecyclerView no load-more trigger is
     * installed.
     */
    public BaseRecyclerViewAdapter(List<T> dataList, RecyclerView recyclerView) {
        this.mDataList = dataList;
        this.mRecyclerView = recyclerView;

        if (recyclerView != null) {
            // 滑到最后一条时触发加载更多；列表还空着时第一页由页面自己请求，不算加载更多
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    // STATE_FAIL passes this check, so scrolling to the footer again after a
                    // failure retries the load.
                    if (!showFooter || onLoadMoreListener == null || loadState == STATE_LOADING || loadState == STATE_END || getDataCount() == 0) {
                        return;
                    }
                    RecyclerView.LayoutManager manager = rv.getLayoutManager();
                    if (manager instanceof LinearLayoutManager) {
                        int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                        // With the footer shown, the last row is the footer itself. For example,
                        // 20 data rows make getItemCount 21, and the trigger fires when position
                        // 20 is visible.
                        if (last >= 0 && last == getItemCount() - 1) {
                            // 滚动回调可能在布局过程中，这时不能改动列表，加载更多留到布局之后
                            rv.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again when the post runs, so posts queued before the
                                    // state moved to loading or end do nothing.
                                    if (loadState != STATE_LOADING && loadState != STATE_END) {
                                        onLoadMoreListener.onLoadMore();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    public abstract RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType);

    public abstract void bindHolder(RecyclerView.ViewHolder holder, int position);

    public abstract int getViewType(int position);

    public void setDataList(List<T> dataList) {
        this.mDataList = dataList;
        notifyDataSetChanged();
    }

    public List<T> getDataList() {
        return mDataList;
    }

    private int getDataCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getItemCount() {
        // The footer counts as one extra row at index getDataCount().
        return getDataCount() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the row right after the last data item.
        if (showFooter && position == getDataCount()) {
            return TYPE_FOOTER;
        }
        return getViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_foot, parent, false);
            return new FooterViewHolder(view);
        }
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Footer rows are recognised by their holder class and never get the item click listener.
        if (holder instanceof FooterViewHolder) {
            bindFooter((FooterViewHolder) holder);
            return;
        }

        bindHolder(holder, position);

        // The position is read at click time rather than at bind time, so it stays right after
        // rows move; clicks that arrive while the position is unknown are dropped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(pos);
                }
            }
        });
    }

    private void bindFooter(FooterViewHolder footer) {
        if (footer.progressBar != null) {
            // The spinner is shown only while loading.
            footer.progressBar.setVisibility(loadState == STATE_LOADING ? View.VISIBLE : View.GONE);
        }
        if (footer.loadTv != null) {
            switch (loadState) {
                case STATE_LOADING:
                    footer.loadTv.setText(R.string.loading_more);
                    break;
                case STATE_END:
                    footer.loadTv.setText(R.string.no_more);
                    break;
                case STATE_FAIL:
                    footer.loadTv.setText(R.string.load_failed_pull_up_retry);
                    break;
                // STATE_IDLE falls through to here.
                default:
                    footer.loadTv.setText(R.string.pull_up_load_more);
                    break;
            }
        }
    }

    /**
     * Refreshes only the footer row. With the footer hidden, only the field changes.
     */
    private void setLoadState(int state) {
        loadState = state;
        if (showFooter) {
            notifyItemChanged(getDataCount());
        }
    }

    /** 开始加载下一页 */
    public void loadMoreStart() {
        setLoadState(STATE_LOADING);
    }

    /** 本页加载完成，还有下一页 */
    public void loadMoreSuccess() {
        // A full refresh, so rows the caller added to the shared list also appear, and the footer
        // returns to its idle text.
        loadState = STATE_IDLE;
        notifyDataSetChanged();
    }

    /** 没有更多数据 */
    public void loadMoreEnd() {
        // A full refresh as well, so rows from the last page appear along with the no-more text.
        loadState = STATE_END;
        notifyDataSetChanged();
    }

    /** 加载失败 */
    public void loadMoreFail() {
        setLoadState(STATE_FAIL);
    }

    public boolean isLoading() {
        return loadState == STATE_LOADING;
    }

    public boolean getShowFooter() {
        return showFooter;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnLoadMoreListener getOnLoadMoreListener() {
        return onLoadMoreListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}

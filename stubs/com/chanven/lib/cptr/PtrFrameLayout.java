/*
 * Stand-in for CommonPullToRefresh (com.chanven.lib.cptr), which is not served by any registry.
 * A frame around a list. This plain version does "load more": when the list inside (the first
 * AbsListView child) is scrolled to its last row, it shows a footer and calls the
 * OnLoadMoreListener once; the next call waits until the list has grown and at least the loading
 * minimum time has passed. setNoMoreData() stops it, loadMoreComplete(true) lets it go on. The
 * pull-down refresh gesture is not implemented: PtrHandler.checkCanDoRefresh is never reached.
 */
package com.chanven.lib.cptr;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

public class PtrFrameLayout extends FrameLayout {

    private PtrHandler ptrHandler;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable = false;
    private boolean noMoreData = false;
    private boolean loading = false;
    private int loadingMinTime = 0;
    private long loadingStart = 0;
    private int countAtLoad = 0;
    private View headerView;
    private TextView footerView;

    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            checkLoadMore();
        }
    };

    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        checkLoadMore();
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
    }

    /**
     * In the library this is the least time the refresh header stays in its loading state; here it
     * only delays the next load more, as checkLoadMore uses it.
     */
    public void setLoadingMinTime(int loadingMinTime) {
        this.loadingMinTime = loadingMinTime;
    }

    public void setHeaderView(View header) {
        // The library also adds the header as a child of the layout; this only keeps the
        // reference, so the header is never shown.
        this.headerView = header;
    }

    public View getHeaderView() {
        return headerView;
    }

    /** 没有更多数据：不再触发加载更多 */
    public void setNoMoreData() {
        noMoreData = true;
        loading = false;
        if (footerView != null) {
            footerView.setText("没有更多数据了");
        }
    }

    /** 一次加载结束：没有更多数据时同 setNoMoreData()，还有时可以再加载更多 */
    public void loadMoreComplete(boolean hasMore) {
        if (!hasMore) {
            setNoMoreData();
            return;
        }
        noMoreData = false;
        if (footerView != null) {
            footerView.setText("");
        }
    }

    private AbsListView content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                return (AbsListView) getChildAt(i);
            }
        }
        return null;
    }

    private void checkLoadMore() {
        AbsListView list = content();
        if (list == null || list.getAdapter() == null) {
            return;
        }
        int count = list.getCount();
        if (loading && count != countAtLoad && SystemClock.elapsedRealtime() - loadingStart >= loadingMinTime) {
            loading = false;
        }
        if (!loadMoreEnable || noMoreData || loading || loadMoreListener == null || count == 0) {
            return;
        }
        if (list.getLastVisiblePosition() >= count - 1 && list.getChildCount() > 0
                && list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight()) {
            if (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0) {
                // 内容一屏内放得下时不触发
                return;
            }
            loading = true;
            loadingStart = SystemClock.elapsedRealtime();
            showFooter(list);
            countAtLoad = list.getCount();
            loadMoreListener.loadMore();
        }
    }

    private void showFooter(AbsListView list) {
        if (footerView == null && list instanceof ListView) {
            footerView = new TextView(getContext());
            footerView.setGravity(Gravity.CENTER);
            footerView.setPadding(0, 20, 0, 20);
            ((ListView) list).addFooterView(footerView, null, false);
        }
        if (footerView != null) {
            footerView.setText("加载中...");
        }
    }
}

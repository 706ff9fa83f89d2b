/*
 * Stand-in for CommonPullToRefresh (com.chanven.lib.cptr), which is not served by any registry.
 * Called when the list inside a PtrFrameLayout is scrolled to its end.
 */
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
    void loadMore();
}

/*
 * Stand-in for CommonPullToRefresh (com.chanven.lib.cptr), which is not served by any registry.
 * The refresh callbacks of PtrFrameLayout.
 */
package com.chanven.lib.cptr;

import android.view.View;

public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}

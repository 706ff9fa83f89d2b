/*
 * Stand-in for CommonPullToRefresh (com.chanven.lib.cptr), which is not served by any registry.
 * The library's PtrFrameLayout with its classic header; see PtrFrameLayout.
 */
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
        setHeaderView(new PtrClassicDefaultHeader(context));
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHeaderView(new PtrClassicDefaultHeader(context));
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHeaderView(new PtrClassicDefaultHeader(context));
    }
}

/*
 * Stand-in for CommonPullToRefresh (com.chanven.lib.cptr), which is not served by any registry.
 * The library's classic refresh header: a line of text above the content.
 */
package com.chanven.lib.cptr;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class PtrClassicDefaultHeader extends TextView {

    public PtrClassicDefaultHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(0, 20, 0, 20);
        setText("下拉刷新");
    }
}

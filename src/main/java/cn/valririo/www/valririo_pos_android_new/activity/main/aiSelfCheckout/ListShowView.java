/*
 * A RelativeLayout with no behaviour of its own. Its constructors only pass their arguments to the
 * matching RelativeLayout constructors, so it can be built from code or inflated from XML.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ListShowView extends RelativeLayout {

    public ListShowView(Context context) {
        super(context);
    }

    public ListShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

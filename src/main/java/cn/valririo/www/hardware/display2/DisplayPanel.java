/*
 * Contract for a panel that builds its own Android layout and refreshes its contents.
 */
package cn.valririo.www.hardware.display2;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 显示面板的基础接口
 */
public interface DisplayPanel {
    void refresh();

    LinearLayout createView(Context context);
}

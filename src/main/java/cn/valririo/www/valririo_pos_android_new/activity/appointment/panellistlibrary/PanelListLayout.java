/*
 * A FrameLayout whose children are built entirely by the adapter; setAdapter stores the adapter
 * and at once runs initAdapter, which clears and rebuilds the layout.
 */
package cn.valririo.www.valririo_pos_android_new.activity.appointment.panellistlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 表格面板的容器：左上角标题、顶部列头、左侧行头、右下内容列表。
 * 具体的排布与联动滚动由 PanelListAdapter 完成，见 setAdapter。
 */
public class PanelListLayout extends FrameLayout {

    private PanelListAdapter adapter;

    public PanelListLayout(Context context) {
        super(context);
    }

    public PanelListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(PanelListAdapter adapter) {
        // The adapter must not be null, because initAdapter is called on it immediately.
        this.adapter = adapter;
        adapter.initAdapter();
    }

    public PanelListAdapter getAdapter() {
        return adapter;
    }
}

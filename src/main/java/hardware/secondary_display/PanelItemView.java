/*
 * Item cell for the spinning panel, whose focus shows as a hidden overlay: focusing hides the
 * overlay as INVISIBLE, keeping its layout space, and unfocusing shows it again.
 */
package hardware.secondary_display;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PanelItemView extends FrameLayout implements Focusable {
    private View overlay;

    public PanelItemView(Context context) {
        this(context, null);
    }

    public PanelItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_panel_item, this);
        overlay = findViewById(R.id.overlay);
    }

    @Override
    public void setFocus(boolean isFocused) {
        // With no overlay view in the layout, setFocus does nothing.
        if (overlay != null) {
            overlay.setVisibility(isFocused ? INVISIBLE : VISIBLE);
        }
    }

}

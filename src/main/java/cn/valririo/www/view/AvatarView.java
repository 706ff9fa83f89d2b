/*
 * A CircleImageView with the three standard view constructors and no behaviour of its own; both
 * the circular drawing and the image loading come from its parent classes.
 */
package cn.valririo.www.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形的商家 logo / 头像控件。
 */
public class AvatarView extends CircleImageView {

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

/*
 * Single-method callback that receives the measured bounds as a Rect object.
 */
package cn.valririo.www.view;

import android.graphics.Rect;

/**
 * 控件测量后尺寸变化的回调
 */
public interface SizeChangeListener {
    void onMeasureChange(Rect rect);
}

/*
 * Wraps another drawable and draws it with a hole cut along a path, so whatever lies behind shows
 * through the hole. The wrapped drawable is painted into an offscreen layer, the path area is
 * cleared, and the layer is composited back. Alpha, color filter and opacity are passed to the
 * wrapped drawable.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

public class HoleMaskDrawable extends Drawable {

    private Drawable wrappedDrawable;
    private Paint maskPaint;
    private Path path;

    public HoleMaskDrawable(Drawable wrappedDrawable) {
        this.wrappedDrawable = wrappedDrawable;
        this.maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.maskPaint.setColor(Color.WHITE);
    }

    /**
     * A null path makes draw paint the wrapped drawable unchanged; the path is used as given, in
     * canvas coordinates.
     */
    public void setHolePath(Path path) {
        this.path = path;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws nothing without a wrapped drawable. The separate layer keeps CLEAR local: it
        // erases only the pixels just drawn into the layer, not what was already on the canvas.
        // The Xfermode is reset afterwards because maskPaint also composites the next saveLayer.
        if (wrappedDrawable != null) {
            // Bounds are copied on every draw, so the wrapped drawable follows any size change of
            // this one.
            wrappedDrawable.setBounds(getBounds());
            if (path == null) {
                wrappedDrawable.draw(canvas);
                return;
            }

            // 创建一个离屏缓冲区
            int layer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), maskPaint, Canvas.ALL_SAVE_FLAG);

            // 绘制原始Drawable到离屏缓冲区
            wrappedDrawable.draw(canvas);

            // 设置Xfermode，用来绘制"挖孔"区域
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            // 绘制挖孔区域路径
            canvas.drawPath(path, maskPaint);

            // 重置Xfermode
            maskPaint.setXfermode(null);

            // 将离屏缓冲区内容绘制到主画布
            canvas.restoreToCount(layer);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (wrappedDrawable != null) {
            wrappedDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (wrappedDrawable != null) {
            wrappedDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        if (wrappedDrawable != null) {
            return wrappedDrawable.getOpacity();
        }
        // Without a wrapped drawable the opacity is reported as unknown.
        return PixelFormat.UNKNOWN;
    }
}

/*
 * Draws a wrapped drawable with transparent holes cut along a list of paths. draw stretches the
 * content to this drawable's bounds; when paths are present it composites in an offscreen layer,
 * draws the content, then paints each path in CLEAR mode so those pixels become transparent before
 * the layer is merged back. Alpha and colour filter go straight to the wrapped drawable, and
 * opacity is reported as translucent whenever holes exist.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import java.util.List;

public class PathMaskDrawable extends Drawable {
    private Drawable contentDrawable;
    private List<Path> clearPaths;
    private Paint maskPaint;

    public PathMaskDrawable(Drawable contentDrawable) {
        this.contentDrawable = contentDrawable;
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.WHITE);
    }

    public void setClearPaths(List<Path> paths) {
        this.clearPaths = paths;
    }

    @Override
    public void draw(Canvas canvas) {
        if (contentDrawable == null) {
            return;
        }
        // 内容铺满自身边界
        contentDrawable.setBounds(getBounds());

        // With no paths the layer is skipped and the content is drawn straight onto the canvas.
        if (clearPaths == null || clearPaths.size() <= 0) {
            contentDrawable.draw(canvas);
            return;
        }

        // 在独立图层中合成
        int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), maskPaint, Canvas.ALL_SAVE_FLAG);

        // 先绘制内容
        contentDrawable.draw(canvas);

        // 沿 path 擦除内容
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Each path is filled with CLEAR, which zeroes the layer pixels it covers, so the paths
        // must be in this canvas's coordinates.
        for (Path path : clearPaths) {
            canvas.drawPath(path, maskPaint);
        }
        // The xfermode is reset so maskPaint goes back to plain drawing for the next draw call.
        maskPaint.setXfermode(null);

        // Restoring merges the layer down, so the cleared areas show whatever lies beneath this
        // drawable.
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha) {
        if (contentDrawable != null) {
            contentDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (contentDrawable != null) {
            contentDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // Holes make some pixels transparent, so the content's opacity is resolved against
        // TRANSLUCENT.
        if (contentDrawable != null && clearPaths != null && clearPaths.size() > 0) {
            return Drawable.resolveOpacity(contentDrawable.getOpacity(), PixelFormat.TRANSLUCENT);
        }
        return contentDrawable != null ? contentDrawable.getOpacity() : 0;
    }
}

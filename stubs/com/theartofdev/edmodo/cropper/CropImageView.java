/*
 * Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper), which is not
 * served by any registry. This plain version shows the picture fitted in the view, optionally with a
 * crop window (centred, as large as fits, in the fixed aspect ratio when one is set) drawn over it,
 * and crops that window out of the picture. The window cannot be dragged.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;

public class CropImageView extends FrameLayout {

    private final ImageView imageView;
    private final OverlayView overlayView;
    private final ProgressBar progressBar;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Bitmap bitmap;
    private boolean fixedAspectRatio = false;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean showCropOverlay = true;
    private boolean showProgressBar = true;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlayView = new OverlayView(context);
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** 在后台读取图片后显示 */
    public void setImageUriAsync(final Uri uri) {
        if (showProgressBar) {
            progressBar.setVisibility(VISIBLE);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try {
                    // The picture is decoded at full size and is not turned by its EXIF
                    // orientation, whereas the library samples large pictures down and applies
                    // that rotation when it loads a URI.
                    if ("file".equals(uri.getScheme())) {
                        decoded = BitmapFactory.decodeFile(uri.getPath());
                    } else {
                        InputStream in = getContext().getContentResolver().openInputStream(uri);
                        if (in != null) {
                            decoded = BitmapFactory.decodeStream(in);
                            in.close();
                        }
                    }
                } catch (Exception e) {
                    decoded = null;
                }
                final Bitmap result = decoded;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setImageBitmap(result);
                        progressBar.setVisibility(GONE);
                    }
                });
            }
        }).start();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        overlayView.invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        this.fixedAspectRatio = true;
        overlayView.invalidate();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        overlayView.invalidate();
    }

    public void clearAspectRatio() {
        fixedAspectRatio = false;
        aspectRatioX = 1;
        aspectRatioY = 1;
        overlayView.invalidate();
    }

    public void setShowCropOverlay(boolean showCropOverlay) {
        this.showCropOverlay = showCropOverlay;
        overlayView.setVisibility(showCropOverlay ? VISIBLE : INVISIBLE);
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
        progressBar.setVisibility(showProgressBar && bitmap == null ? VISIBLE : GONE);
    }

    /** 裁剪窗口在图片上的位置(图片像素) */
    private RectF cropRectInBitmap() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // Without a fixed ratio the window here is the whole picture, whereas the library starts
        // its crop window inset from the picture's edges by a padding.
        if (!fixedAspectRatio || aspectRatioX <= 0 || aspectRatioY <= 0) {
            return new RectF(0, 0, w, h);
        }
        float ratio = aspectRatioX / (float) aspectRatioY;
        float cw = w;
        float ch = cw / ratio;
        if (ch > h) {
            ch = h;
            cw = ch * ratio;
        }
        float left = (w - cw) / 2f;
        float top = (h - ch) / 2f;
        return new RectF(left, top, left + cw, top + ch);
    }

    /** 裁剪出窗口内的图片，按比例缩小到不超过 reqWidth × reqHeight */
    public Bitmap getCroppedImage(int reqWidth, int reqHeight) {
        if (bitmap == null) {
            return null;
        }
        RectF rect = cropRectInBitmap();
        Bitmap cropped = Bitmap.createBitmap(bitmap, Math.round(rect.left), Math.round(rect.top),
                Math.max(1, Math.round(rect.width())), Math.max(1, Math.round(rect.height())));
        float scale = Math.min(1f, Math.min(reqWidth / (float) cropped.getWidth(), reqHeight / (float) cropped.getHeight()));
        if (scale < 1f) {
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * scale)),
                    Math.max(1, Math.round(cropped.getHeight() * scale)), true);
        }
        return cropped;
    }

    /** 画裁剪窗口：窗口外半透明遮罩，窗口加白边 */
    private class OverlayView extends View {
        private final Paint maskPaint = new Paint();
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        OverlayView(Context context) {
            super(context);
            maskPaint.setColor(Color.argb(119, 0, 0, 0));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStrokeWidth(3f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null || !showCropOverlay) {
                return;
            }
            float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
            float offsetX = (getWidth() - bitmap.getWidth() * scale) / 2f;
            float offsetY = (getHeight() - bitmap.getHeight() * scale) / 2f;
            RectF r = cropRectInBitmap();
            RectF window = new RectF(offsetX + r.left * scale, offsetY + r.top * scale,
                    offsetX + r.right * scale, offsetY + r.bottom * scale);
            canvas.drawRect(0, 0, getWidth(), window.top, maskPaint);
            canvas.drawRect(0, window.bottom, getWidth(), getHeight(), maskPaint);
            canvas.drawRect(0, window.top, window.left, window.bottom, maskPaint);
            canvas.drawRect(window.right, window.top, getWidth(), window.bottom, maskPaint);
            canvas.drawRect(window, borderPaint);
        }
    }
}

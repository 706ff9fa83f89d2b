/*
 * Handles image paths and files: server paths are normalized and joined to the store image base,
 * content URIs are resolved to file paths, and bitmaps or bytes are written after parent folders
 * are made. Large files decode with downsampling, and camera NV21 frames pass through an in-memory
 * JPEG. The one-line aliases forward to normalizePath, getImageUrl or yuvToBitmap, so behaviour
 * changes belong in those.
 */
package cn.valririo.www.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;

/**
 * 图片文件：路径整理、保存、解码、摄像头 YUV 帧转图、裁剪
 */
public class ImageFileUtils {

    // ---------------------------------------------------------------- 路径

    /**
     * 服务器给的图片相对路径：反斜杠改成 "/"，去掉开头的 "/"，以便接在图片地址后面
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        // Trims, turns backslashes into slashes, then strips every leading slash: " \img\a.jpg"
        // and "//img/a.jpg" both become "img/a.jpg".
        String p = path.trim().replace('\\', '/');
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p;
    }

    public static String formatImagePath(String path) {
        return normalizePath(path);
    }

    public static String formatPath(String path) {
        return normalizePath(path);
    }

    public static String convertPath(String path) {
        return normalizePath(path);
    }

    public static String convertImagePath(String path) {
        return normalizePath(path);
    }

    public static String resolveImagePath(String path) {
        return normalizePath(path);
    }

    public static String resolvePath(String path) {
        return normalizePath(path);
    }

    /**
     * 完整的图片地址：已是 http(s) 地址的原样返回，否则接在门店图片地址后面
     */
    public static String getImageUrl(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = ApiUrlConfig.getStoreImageUrl();
        // No separator is inserted between base and path, so any slash must come from the base; a
        // null base yields only the normalized path.
        return (base == null ? "" : base) + normalizePath(path);
    }

    public static String toFullPath(String path) {
        return getImageUrl(path);
    }

    /**
     * MediaStore 返回的 content:// 地址对应的文件路径；查不到时原样返回
     */
    public static String getRealPathFromUri(String uriString) {
        if (uriString == null) {
            return null;
        }
        Uri uri = Uri.parse(uriString);
        // file: URIs are answered from their path without querying the resolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Context context = PosApplication.getInstance();
        Cursor cursor = null;
        try {
            // A null cursor, an empty result or an exception falls through to returning the input
            // string unchanged.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
        } finally {
            // The finally block closes the cursor even after the early return above.
            if (cursor != null) {
                cursor.close();
            }
        }
        return uriString;
    }

    // ---------------------------------------------------------------- 文件

    private static void makeParent(String path) {
        // Missing folders are created so the stream can open; if that fails, opening throws and
        // the caller logs it and returns false.
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /**
     * 以 JPEG（质量 90）存图；.png 结尾的存 PNG
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        makeParent(path);
        // The extension test ignores case, so ".PNG" also saves as PNG.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, 90, out);
        } catch (Exception e) {
            LogUtil2.logException(e);
            return false;
        }
    }

    public static boolean saveBytes(byte[] data, String path) {
        if (data == null || path == null) {
            return false;
        }
        makeParent(path);
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            LogUtil2.logException(e);
            return false;
        }
    }

    /**
     * 按目标尺寸抽样解码，避免大图占内存
     */
    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass fills only outWidth and outHeight; no pixels are decoded.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving again keeps both sides at or above the request. For a
        // 4000x3000 file and a 1000x800 request, 2 gives 2000x1500, but 4 gives 750 high, so 2 is
        // used.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    // ---------------------------------------------------------------- 摄像头帧

    /**
     * NV21 帧转成图
     */
    public static Bitmap yuvToBitmap(byte[] data, int width, int height) {
        // The whole frame is compressed to JPEG at quality 90 and decoded back, so data must hold
        // a full NV21 frame of width by height.
        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, width, height), 90, baos);
        byte[] jpeg = baos.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    public static Bitmap renderScriptYuvToBitmap(Context context, int width, int height, byte[] data) {
        return yuvToBitmap(data, width, height);
    }

    public static Bitmap renderYuvToBitmap(Context context, int width, int height, byte[] data) {
        return yuvToBitmap(data, width, height);
    }

    /**
     * 按矩形裁图，矩形先收在图内；图为 null 或矩形为空时返回原图
     */
    public static Bitmap cropBitmap(Rect rect, Bitmap bitmap) {
        if (bitmap == null || rect == null) {
            return bitmap;
        }
        // The copy keeps intersect from changing the caller's Rect. On a 100x100 bitmap, rect
        // (80,80,150,150) clips to (80,80,100,100), giving a 20x20 crop.
        Rect r = new Rect(rect);
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || r.width() <= 0 || r.height() <= 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }
}

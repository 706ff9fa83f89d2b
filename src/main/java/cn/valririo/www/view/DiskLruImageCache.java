/*
 * Stores bitmaps on disk as PNG files, one file per url, in a subdirectory of the app's cache
 * directory. Each file name is the lowercase hex MD5 of the url's UTF-8 bytes. getBitmap decodes
 * the file if it exists, putBitmap writes over it, and purgeBitmap deletes it.
 */
package cn.valririo.www.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import cn.valririo.www.log.LogUtil2;

/**
 * 图片的磁盘缓存：每个 url 一个 PNG 文件，放在应用缓存目录下的 uniqueName 子目录里，
 * 文件名是 url 的 MD5。
 */
public class DiskLruImageCache {

    private final File cacheDir;

    public DiskLruImageCache(Context context, String uniqueName) {
        cacheDir = new File(context.getCacheDir(), uniqueName);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    private File fileOf(String url) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff makes the byte unsigned, so each byte gives two hex digits, 32 digits
                // in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return new File(cacheDir, sb.toString());
        } catch (NoSuchAlgorithmException | IOException e) {
            // If MD5 or UTF-8 is unavailable, the url's hashCode names the file instead; it can be
            // negative, and different urls can share it.
            return new File(cacheDir, String.valueOf(url.hashCode()));
        }
    }

    public Bitmap getBitmap(String url) {
        if (url == null) {
            return null;
        }
        File file = fileOf(url);
        if (!file.exists()) {
            return null;
        }
        // decodeFile returns null for a file that cannot be decoded.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public void putBitmap(String url, Bitmap bitmap) {
        if (url == null || bitmap == null) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(fileOf(url));
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Write errors are logged and not thrown, so callers are not told that the write
            // failed.
            LogUtil2.logException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void purgeBitmap(String url) {
        if (url == null) {
            return;
        }
        File file = fileOf(url);
        if (file.exists()) {
            file.delete();
        }
    }
}

/*
 * Image cache for Volley's ImageLoader with three tiers: an in-memory LRU bounded by bitmap bytes,
 * a map of soft references to bitmaps the LRU evicted, and a DiskLruImageCache. getBitmap checks
 * the tiers in that order and moves a hit from the soft map or disk back into the LRU. putBitmap
 * writes new bitmaps to memory and disk, and purge drops a URL from all three.
 */
package cn.valririo.www.view;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import cn.valririo.www.config.PosApplication;

import com.android.volley.toolbox.ImageLoader;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

/**
 * 自定义的缓存cache.
 */
public class MemoryLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    /**
     * Static, so each new instance replaces the disk cache that all instances share.
     */
    private static DiskLruImageCache diskLruImageCache;


    private LinkedHashMap<String, SoftReference<Bitmap>> map = new LinkedHashMap<String, SoftReference<Bitmap>>(25);

    public MemoryLruCache(int maxSize) {
        super(maxSize);
        diskLruImageCache = new DiskLruImageCache(PosApplication.getInstance(), PosApplication.notificationTag);
    }


    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        // Only evictions for space go to the soft map. An explicit remove or replacement drops the
        // bitmap.
        if (evicted) {
            SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(oldValue);
            map.put(key, softReference);
        }
        super.entryRemoved(evicted, key, oldValue, newValue);
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = null;

        bitmap = get(url);
        if (bitmap == null) {
            SoftReference<Bitmap> softReference = map.get(url);
            if (url != null && softReference != null && softReference.get() != null) {
                bitmap = softReference.get();
                put(url, bitmap);
                map.remove(url);
            } else {
                bitmap = diskLruImageCache.getBitmap(url);
                if (url != null && bitmap != null) {
                    put(url, bitmap);
                }
            }
        }

        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (bitmap != null) {
            // A URL already in memory is skipped, so the disk copy is not rewritten.
            if (url != null && get(url) == null) {
                put(url, bitmap);
                diskLruImageCache.putBitmap(url, bitmap);
            }
        }
    }

    public void purge(String url) {
        map.remove(url);
        remove(url);
        diskLruImageCache.purgeBitmap(url);
    }
}

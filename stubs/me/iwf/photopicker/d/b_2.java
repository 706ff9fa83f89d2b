/*
 * Stand-in for the PhotoPicker library (me.iwf.photopicker), which is not served by any registry.
 * This is its MediaStoreHelper under the obfuscated name the app uses: a(activity, args, callback)
 * = getPhotoDirs. It reads the device's pictures from MediaStore on a worker thread, groups them by
 * folder (newest first, an "所有图片" folder first), and hands the folders to callback.bj on the
 * main thread. The argument SHOW_GIF includes GIF pictures.
 */
package me.iwf.photopicker.d;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Queries MediaStore for JPEG and PNG pictures (plus GIF when the SHOW_GIF argument is true),
 * newest first, groups them into one folder per bucket in first-seen order behind a leading folder
 * holding every picture, and posts that list to the callback on the main thread; in this stub each
 * call starts a plain new thread instead of using the activity's LoaderManager as PhotoPicker
 * does.
 */
public class b_2 {

    public interface b_3 {
        void bj(List<me.iwf.photopicker.b.b_2> directories);
    }

    public static final String EXTRA_SHOW_GIF = "SHOW_GIF";

    private b_2() {
    }

    public static void a(FragmentActivity activity, Bundle args, final b_3 callback) {
        final ContentResolver resolver = activity.getContentResolver();
        final boolean showGif = args != null && args.getBoolean(EXTRA_SHOW_GIF, false);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<me.iwf.photopicker.b.b_2> directories = query(resolver, showGif);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.bj(directories);
                        }
                    }
                });
            }
        }, "photo-dirs").start();
    }

    private static List<me.iwf.photopicker.b.b_2> query(ContentResolver resolver, boolean showGif) {
        String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                + (showGif ? " or " + MediaStore.Images.Media.MIME_TYPE + "=?" : "");
        String[] selectionArgs = showGif ? new String[]{"image/jpeg", "image/png", "image/gif"}
                : new String[]{"image/jpeg", "image/png"};
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        me.iwf.photopicker.b.b_2 all = new me.iwf.photopicker.b.b_2("ALL", "所有图片");
        Map<String, me.iwf.photopicker.b.b_2> byBucket = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String path = cursor.getString(1);
                String bucketId = cursor.getString(2);
                String bucketName = cursor.getString(3);
                me.iwf.photopicker.b.b_2 directory = byBucket.get(bucketId);
                if (directory == null) {
                    directory = new me.iwf.photopicker.b.b_2(bucketId, bucketName);
                    directory.hD(path);
                    byBucket.put(bucketId, directory);
                }
                directory.addPhoto(id, path);
                all.addPhoto(id, path);
            }
        } catch (RuntimeException e) {
            // 没有读取权限等情况下返回空目录
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!all.aim().isEmpty()) {
            all.hD(all.aim().get(0).getPath());
        }
        List<me.iwf.photopicker.b.b_2> directories = new ArrayList<>();
        directories.add(all);
        directories.addAll(byBucket.values());
        return directories;
    }
}

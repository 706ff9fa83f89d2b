/*
 * Downloads an update APK through the system DownloadManager into the app's external downloads
 * folder and launches the installer. The constructor registers a provider observer, and download()
 * enqueues the request. Each provider change queries the stored download id to report progress or
 * post one DownloadFinishedEvent on the bus. installApk() uses the file chosen in download().
 * unregister() drops the observer and the context, so installApk must run before it.
 */
package cn.valririo.www.activityresult;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;

import cn.valririo.www.config.PosApplication;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;

import java.io.File;

public class DownloadHelper {
    private Context mContext;
    private String packageName;

    private DownloadObserver observer;

    private DownloadManager downloadManager;
    private long downloadId;

    private File apkFile;
    private String apkFileName;
    /**
     * Keeps the finished event from being posted more than once, since the observer keeps firing
     * after the download succeeds.
     */
    boolean finished = false;

    public interface ProgressListener {
        void update(int progress, int total);
    }

    private ProgressListener progressListener;

    public DownloadHelper(String packageName) {
        this.packageName = packageName;
        mContext = PosApplication.getInstance();
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        // The no-argument Handler binds to the constructing thread's Looper, so this constructor
        // must run on a thread that has one, and onChange runs there.
        observer = new DownloadObserver(new Handler());
        // With descendants enabled, this reports changes to any of the app's downloads; updateView
        // narrows them to downloadId.
        mContext.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, observer);
    }

    public void download(String url, String version, String title, String description) {
        // For example, version "2.1" gives "pad_2.1.apk". The same name is used for the existence
        // check and the download destination, so an earlier finished download of that version is
        // reused.
        apkFileName = "pad_" + version + ".apk";
        apkFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkFileName);

        if (apkFile != null && apkFile.exists()) {//已经下载
            // Posting after 100 ms instead of directly means subscribers get the event
            // asynchronously after download() has returned, as they do in the enqueued case.
            PosApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getInstance().post(new DownloadFinishedEvent());
                }
            }, 100);

        } else {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(title);
            request.setDescription(description);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, apkFileName);
            request.setMimeType("application/vnd.android.package-archive");
            downloadId = downloadManager.enqueue(request);
        }
    }

    public void unregister() {
        mContext.getContentResolver().unregisterContentObserver(observer);
        mContext = null;
    }

    class DownloadObserver extends ContentObserver {
        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateView();
        }
    }

    private void updateView() {
        int[] bytesAndStatus = new int[]{0, 0, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_RUNNING:
                        //正在下载，通知进度
                        bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        // Both sizes are read as int. Progress is passed as raw bytes plus the
                        // total, for example 512000 of 2048000, not as a percentage.
                        bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

                        if (progressListener != null) {
                            progressListener.update(bytesAndStatus[0], bytesAndStatus[1]);
                        }

                        Log.i("AppDownloadManager", "下载进度：" + bytesAndStatus[0] + "/" + bytesAndStatus[1]);
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        //完成
                        if (!finished) {
                            finished = true;
                            BusProvider.getInstance().post(new DownloadFinishedEvent());
                        }
                        break;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Expects download() to have set apkFile and the context to be still set.
     * FLAG_ACTIVITY_NEW_TASK is needed because the context is the application, not an activity.
     */
    public void installApk() {
        Uri uri;
        Intent installIntent = new Intent();
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setAction(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(apkFile); //Android 7.0以下
        } else {
            //Android7.0及以上
            uri = FileProvider.getUriForFile(mContext, packageName + ".fileProvider", apkFile);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        LogUtil2.printLong("lll---->下载完成了");
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(installIntent);
    }
}

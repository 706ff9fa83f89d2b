/*
 * Dialog that shows an update's notes and, on confirmation, downloads the APK from the version's
 * URL on a background thread. It shows the percentage while downloading and launches the installer
 * when done. The thread reaches the UI only through handler messages: 10 to install, 11 for
 * progress with the percent in arg1, and 12 for a failed download. The cancelled flag is shared by
 * both threads. The Cancel button, and the OK button during a download, both go to abortUpdate,
 * which sets the flag and closes the dialog.
 */
package cn.valririo.www.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.valririo.www.config2.R;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 更新提示Dialog
 */
public class VersionCheckDialog extends Dialog {
    private Context context = null;
    /**
     * Set by the UI thread and polled by the download thread after each chunk, hence atomic.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private String downloadDir = PathConfig.apkDir;
    private String apkName = null;
    private boolean downloading = false;

    private TextView noticeText;
    private LinearLayout llProgress;
    private ProgressBar progressBar;
    private TextView percentText;
    private Button cancelButton;
    private Button okButton;

    private SdkVersion version;

    /**
     * This Handler binds to the Looper of the thread that builds the dialog, so the view updates
     * and the dismissal run there rather than on the download thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    installApk();
                    break;
                case 11:
                    progressBar.setProgress(msg.arg1);
                    percentText.setText(msg.arg1 + "%");
                    break;
                case 12:
                    abortUpdate();
                    Toast.makeText(context, R.string.download_file_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public VersionCheckDialog(Context context, int theme, SdkVersion version) {
        super(context, theme);

        setContentView(R.layout.version_check_dialog);

        noticeText = (TextView) findViewById(R.id.version_notice_tv);
        llProgress = (LinearLayout) findViewById(R.id.ll_progress);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        percentText = (TextView) findViewById(R.id.tv_percent);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        okButton = (Button) findViewById(R.id.btn_ok);

        this.version = version;
        this.context = context;

        if (!StringUtils.isBlank(version.getNews())) {
            noticeText.setText(version.getNews());
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abortUpdate();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After startDownload the OK button reads as cancel, so a second press aborts
                // instead of starting another download.
                if (downloading) {
                    abortUpdate();
                } else {
                    // Making the dialog non-cancelable during the download keeps Back or an
                    // outside touch from closing it without setting the cancelled flag.
                    VersionCheckDialog.this.setCancelable(false);
                    startDownload();
                }
            }
        });
    }

    public void startDownload() {
        llProgress.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        okButton.setText(context.getResources().getString(R.string.cancel));
        apkName = "update_valririo.apk";
        downloading = true;
        // The flag is cleared before the thread starts because run() returns at once if it is
        // still set.
        cancelled.set(false);

        new DownloadThread(version.getUrl(), apkName).start();
    }

    private void abortUpdate() {
        // The download thread sees the flag after its current chunk, stops reading, and its
        // finally block deletes the partial file.
        cancelled.set(true);
        progressBar.setProgress(0);
        dismiss();
    }

    private void installApk() {
        this.dismiss();

        try {
            // If the file is missing, this returns quietly after the dialog has already closed.
            File file = new File(downloadDir, apkName);
            if (!file.exists()) {
                return;
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + file.toString()),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 下载新版本程序
     */
    private class DownloadThread extends Thread {

        private String url = null;
        private String fileName = null;

        public DownloadThread(String url, String fileName) {
            this.url = url;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            // Returns before any connection is made if abortUpdate ran before the thread started.
            if (cancelled != null && cancelled.get()) {
                return;
            }

            URL urlObj = null;
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            FileOutputStream fos = null;
            File apkFile = null;
            // 只有完整下载且未取消时才保留文件
            boolean complete = false;

            try {
                if (url == null) {
                    return;
                }

                urlObj = new URL(url);
                conn = (HttpURLConnection) urlObj.openConnection();
                conn.connect();
                // getContentLength is -1 when the server sends no length, and the progress step
                // then reports 0.
                int length = conn.getContentLength();
                inputStream = conn.getInputStream();

                // 创建App程序目录
                if (downloadDir != null) {
                    File file = new File(downloadDir);
                    if (!file.exists()) {
                        // mkdir creates only the last directory level, so the parent of
                        // downloadDir must already exist.
                        file.mkdir();
                    }

                    apkFile = new File(downloadDir, fileName);
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    apkFile = new File(downloadDir, fileName);
                    fos = new FileOutputStream(apkFile);
                    int readSize = 0;
                    int count = 0;
                    byte[] tempBuf = new byte[512];
                    do {
                        readSize = inputStream.read(tempBuf);
                        // read returns -1 at end of stream, which is treated as a finished
                        // download and triggers the install message.
                        if (readSize <= 0) {
                            handler.sendEmptyMessage(10);
                            break;
                        } else {
                            count += readSize;
                            Message message = handler.obtainMessage(11);
                            // For example, 256000 bytes read of 1024000 gives (int)(0.25 * 100) =
                            // 25.
                            message.arg1 = length > 0 ? (int) ((float) count / length * 100) : 0;
                            handler.sendMessage(message);

                            fos.write(tempBuf, 0, readSize);
                            fos.flush();
                        }
                    } while (!cancelled.get());

                    // The flag is checked again after the loop because the loop also ends at end
                    // of stream, when the flag is normally still false.
                    complete = cancelled.get() == false;
                }
            } catch (MalformedURLException e) {
                LogUtil2.printLong("MyLog ---------- dlgNoticeText : downloadApkThread : run : MalformedURLException : " + e);
            } catch (IOException e) {
                LogUtil2.printLong("MyLog ---------- dlgNoticeText : downloadApkThread : run : IOException : " + e);
                // Message 12 makes the UI thread abort the update and show the download error
                // toast.
                handler.sendEmptyMessage(12);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
                // Covers cancellation and IOException alike, because complete is set only after
                // the loop ends without a cancel.
                if (!complete && apkFile != null) {
                    apkFile.delete();
                }
            }
        }
    }
}

/*
 * Downloads a list of model files one after another into the model folder while showing progress,
 * then follows event-bus status events to finish the update. The constructor registers with the
 * bus and, when asked to, starts the first download. Each finished file advances currentIndex and
 * starts the next, until the list is done and the caller's callback is told. Worker threads post
 * progress as handler messages, and bus events with statuses 0 and 6 drive the transfer and code
 * progress. Statuses 2 to 5 end the dialog: they save modification times and delete local files,
 * or they report failure.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud.usbHost;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.AiCalculateRodsTable;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.AiModelFile;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DownloadEvent;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.vo.AiCalculateRods;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ModelDownloadDialog extends Dialog implements android.view.View.OnClickListener {

    Context mContext;
    private DownloadCallback callback;
    private ProgressBar progressBar;//进度条
    private TextView percentTv;
    private TextView titleTv;
    private LinearLayout cancelLl;
    private TextView cancelTv;
    private List<AiModelFile> modelFiles;

    /**
     * Written by the cancel click and read by the download worker thread between chunks, so it is
     * atomic to keep the write visible across threads.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Index into modelFiles of the file being downloaded; only the wrapper callback in
     * startDownload advances it.
     */
    private int currentIndex = 0;
    /**
     * Remaining confirmation taps: taps show 6, 5, 4, 3, 2, 1 and leave 0, so the seventh counted
     * tap cancels; fast clicks return before the decrement and are not counted.
     */
    private int cancelCountdown = 6;
    private long startTime = 0L;


    /**
     * With needDown false nothing is downloaded and the dialog only shows progress from bus
     * events; with it true the list must be non-empty because element 0 is fetched at once.
     */
    public ModelDownloadDialog(Context context, List<AiModelFile> modelFiles, boolean needDown, int theme, DownloadCallback callback) {
        super(context, theme);
        setContentView(R.layout.dialog_model_download);
        BusProvider.getInstance().register(this);
        mContext = context;
        this.callback = callback;
        progressBar = findViewById(R.id.pb_progress);
        percentTv = findViewById(R.id.tv_percent);
        titleTv = findViewById(R.id.title_tv);
        cancelLl = findViewById(R.id.cancel_ll);
        cancelTv = findViewById(R.id.cancel_tv);
        cancelTv.setOnClickListener(this);
        setCancelable(false);
        this.modelFiles = modelFiles;

        if(needDown) {
            startDownload(modelFiles.get(currentIndex), callback);
        }
    }

    /**
     * Wraps the caller's callback so each finished file chains the next download: with three files
     * the index goes 0, 1, 2, then 3 equals the size and the caller's onAllDownloaded runs, on the
     * last worker thread.
     */
    private void startDownload(AiModelFile modelFile, DownloadCallback callback) {
        new DownloadThread(modelFile, new DownloadCallback() {
            @Override
            public void onAllDownloaded(List<AiModelFile> models) {
                currentIndex++;
                if(currentIndex < models.size()) {
                    startDownload(models.get(currentIndex),callback);
                } else {
                    callback.onAllDownloaded(models);
                }
            }

            @Override
            public void onSuccess (String message) {
                callback.onSuccess(message);
            }

            @Override
            public void onFailure (String message) {
                // Unregisters from the bus and dismisses before forwarding, so no later status
                // event reaches the dialog after a download failure.
                onDismiss();
                callback.onFailure(message);
            }
        }).start();
    }

    /**
     * One thread per file; it streams the URL into the model folder, posts percent messages, and
     * reports through the wrapper callback.
     */
    private class DownloadThread extends Thread {

        private String folder;//文件保存路径
        private String url;//下载路径
        private String fileName;

        private DownloadCallback callback;

        public DownloadThread(AiModelFile modelFile, DownloadCallback callback) {
            folder = PathConfig.MODEL_FOLDER;
            this.url = modelFile.getFilePath();
            this.fileName = modelFile.getFileName();
            this.callback =callback;
        }

        @Override
        public void run() {
            int count = 0;
            FileOutputStream fos = null;
            InputStream is = null;

            try {
                URL url = new URL(this.url);
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                urlConn.connect();
                // May be -1 when the server sends no length, which the percent calculation below
                // treats as 0%.
                int length = urlConn.getContentLength();
                is = urlConn.getInputStream();
                // With no folder it returns with no callback at all; finally still closes the
                // opened stream.
                if(folder == null) return;
                LogUtil2.printLong("dev---->m_folder = " + folder);
                File file = new File(folder);// 如果目录不存在，则创建目录
                if (!file.exists()) {
                    // mkdir creates only the last directory level, so the parent must already
                    // exist.
                    file.mkdir();
                }
                File file_temp = new File(folder, fileName);
                // An older copy is deleted so the new download fully replaces it.
                if (file_temp.exists()) {
                    file_temp.delete();
                }
                File ffile = new File(folder, fileName);
                fos = new FileOutputStream(ffile);

                byte[] buffer = new byte[1024 * 2];
                int len = -1;
                while ((len = is.read(buffer)) > 0) {

                    count += len;
                    Message message = handler.obtainMessage(MSG_UPDATE_MODEL);
                    // Example: 51200 of 102400 bytes gives (51200/102400)*100 = 50; unknown length
                    // always shows 0.
                    message.arg1 = length > 0 ? (int) (((float) count / length) * 100) : 0;
                    handler.sendMessage(message);
                    fos.write(buffer, 0, len);
                    fos.flush();
                    // a cancelled download ends without reporting completion
                    if(cancelled.get()) {
                        // Returning here skips the completion callback; finally closes both
                        // streams and the partial file stays on disk.
                        return;
                    }
                }
                // Passes the whole list, not just this file, because the wrapper uses its size to
                // decide whether another file remains.
                callback.onAllDownloaded(modelFiles);
            } catch (Exception e) {
                // Any error, from a malformed URL to a read or write failure, ends this file and
                // reaches the wrapper, which dismisses the dialog.
                callback.onFailure(e.toString());
                LogUtil2.printLong("MyLog ---------- dlgNoticeText : downloadThread : run : IOException : " + e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e1) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e1) {
                    }
                }
            }
        }
    }

    /**
     * Message codes select which title the handler shows; all three carry the percent in arg1.
     */
    private static final int MSG_UPDATE_MODEL = 11;
    private static final int MSG_UPDATE_TRANSFER = 12;
    private static final int MSG_UPDATE_CODE = 13;
    /**
     * Bound to the looper of the thread that built the dialog, so worker threads touch the views
     * only through these messages.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_MODEL: {
                    titleTv.setText("模型下载中...");
                    progressBar.setProgress(msg.arg1);
                    percentTv.setText(msg.arg1 + "%");
                    LogUtil2.printLong("dev---->模型下载中... = " + msg.arg1 + "%");
                }
                break;
                case MSG_UPDATE_TRANSFER: {
                    titleTv.setText("传输模型给计算棒...");
                    progressBar.setProgress(msg.arg1);
                    percentTv.setText(msg.arg1 + "%");
                }
                break;
                case MSG_UPDATE_CODE: {
                    titleTv.setText("代码下载中...");
                    progressBar.setProgress(msg.arg1);
                    percentTv.setText(msg.arg1 + "%");
                    LogUtil2.printLong("dev---->代码下载中... = " + msg.arg1 + "%");
                }
                break;
            }
        }
    };

    @Subscribe
    public void onDownloadEvent(DownloadEvent event) {
        // Status 0 is model transfer progress and 6 is code progress; 2 and 4 are success, and 3
        // and 5 are failure, for model and code respectively.
        if(event.getStatus() == 0) {
            Message message = handler.obtainMessage(MSG_UPDATE_TRANSFER);
            message.arg1 = event.getProgress();
            handler.sendMessage(message);
        } else if(event.getStatus() == 6) {
            Message message = handler.obtainMessage(MSG_UPDATE_CODE);
            message.arg1 = event.getProgress();
            handler.sendMessage(message);
        } else if(event.getStatus() == 2) {
            // Only the first entry with this name is saved, then the loop stops.
            for(AiModelFile modelFile:modelFiles) {
                if("frozen_inference_graph.rknn".equals(modelFile.getFileName())) {
                    AiCalculateRods aiCalculateRods = new AiCalculateRods();
                    aiCalculateRods.setUserId(GlobalState.userOption.getUserId());
                    aiCalculateRods.setRknnLastModifiedTime(modelFile.getLastModifiedTime());
                    AiCalculateRodsTable.getInstance().saveRods(aiCalculateRods);
                    LogUtil2.printLong("dev---->保存模型更新时间成功" + modelFile.getLastModifiedTime());
                    break;
                }
            }

            // These paths are joined by string concatenation onto MODEL_FOLDER, unlike the
            // File(folder, name) form used by the download.
            File file = new File(PathConfig.MODEL_FOLDER + "label_rknn.pbtxt");
            File model = new File(PathConfig.MODEL_FOLDER + "frozen_inference_graph.rknn");

            if(file.exists()) {
                file.delete();
            }

            if(model.exists()) {
                model.delete();
            }

            // Dismisses before reporting success, so the caller sees a closed dialog.
            onDismiss();
            callback.onSuccess("模型更新成功");
        } else if(event.getStatus() == 3) {
            // Here failure is reported before dismissing, the reverse of the order for status 5.
            callback.onFailure("模型更新失败2");
            onDismiss();
        } else if(event.getStatus() == 4) {
            for(AiModelFile modelFile:modelFiles) {
                if("pspl_libusb.zip".equals(modelFile.getFileName())) {
                    AiCalculateRods aiCalculateRods = new AiCalculateRods();
                    aiCalculateRods.setUserId(GlobalState.userOption.getUserId());
                    aiCalculateRods.setCodeLastModifiedTime(modelFile.getLastModifiedTime());
                    AiCalculateRodsTable.getInstance().saveRods(aiCalculateRods);
                    LogUtil2.printLong("dev---->保存代码更新时间成功" + modelFile.getLastModifiedTime());
                    break;
                }
            }

            File file = new File(PathConfig.MODEL_FOLDER + "pspl_libusb.zip");
            if(file.exists()) {
                file.delete();
            }

            onDismiss();
            callback.onSuccess("更新成功，请重新插拔计算棒或下次开机代码才会生效哦");
        } else if(event.getStatus() == 5) {
            onDismiss();
            callback.onFailure("代码更新失败2");
        }
    }

    /**
     * Unregistering stops further bus events from reaching this dialog once it is closed.
     */
    private void onDismiss() {
        BusProvider.getInstance().unregister(this);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.cancel_tv) {
            if(KeyboardUtil.isFastClick()) {
                return;
            }

            if(cancelCountdown <= 0) {
                // Sets both the local flag, which stops the download loop, and the manager's flag
                // for the stick transfer.
                cancelled.set(true);
                UsbHostManager.getInstance().setCancelled(true);
                onDismiss();
                callback.onFailure("用户主动取消");
            } else {
                Toast.makeText(mContext, "确定要取消模型更新？还需点击"+cancelCountdown+"次取消", Toast.LENGTH_SHORT).show();
            }

            cancelCountdown--;
        }
    }

    /**
     * Callbacks from worker threads can arrive off the UI thread; onAllDownloaded receives the
     * whole list rather than a single file.
     */
    public interface DownloadCallback {
        void onAllDownloaded(List<AiModelFile> files);
        void onSuccess(String message);
        void onFailure(String message);
    }
}

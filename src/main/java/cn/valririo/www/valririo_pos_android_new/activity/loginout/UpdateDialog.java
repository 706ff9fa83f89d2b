/*
 * Offers an app update described by an SdkVersion passed in the fragment arguments. Pressing OK
 * installs an APK already in the download folder if its MD5 matches. Otherwise it deletes any
 * mismatched file and downloads the APK with FileDownloader, showing percent progress on the
 * button. When the download completes, the file is checked again and installed on a match. Cancel
 * is hidden when the version's quiet flag is 1 and otherwise reports through the callback, and the
 * dialog cannot be dismissed any other way.
 */
package cn.valririo.www.valririo_pos_android_new.activity.loginout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.security.digest.Md5Util;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkVersion;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;

public class UpdateDialog extends BaseDialogFragment {
    @Bind(R.id.update_tv)
    TextView updateTv;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;
    @Bind(R.id.btn_tv)
    TextView btnTv;
    @Bind(R.id.ok_btn)
    RelativeLayout okBtn;

    private SdkVersion sdkVersion;

    /**
     * The version travels serialized in the arguments so it survives fragment recreation;
     * onCreateView reads it back under the same key.
     */
    public static UpdateDialog newInstance(SdkVersion sdkVersion) {
        UpdateDialog updateDialog = new UpdateDialog();
        Bundle args = new Bundle();
        args.putSerializable("sdkVersion", sdkVersion);
        updateDialog.setArguments(args);

        return updateDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update, container);
        ButterKnife.bind(this, view);
        // Arguments exist only when the dialog is built through newInstance; a plain constructor
        // leaves them null.
        sdkVersion = (SdkVersion) getArguments().getSerializable("sdkVersion");

        // A quiet value of 1 hides cancel, leaving OK as the only way forward; any other value
        // keeps both buttons.
        if (sdkVersion.getQuiet() == 1) {
            cancelBtn.setVisibility(View.GONE);
        }

        updateTv.setText(sdkVersion.getNews());

        // Back and outside touches cannot dismiss the dialog; only the buttons act.
        setCancelable(false);

        return view;
    }

    @Override
    public void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @OnClick({R.id.cancel_btn, R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                // The callback is told before dismissing; dismissAllowingStateLoss avoids an
                // exception if the activity state was already saved.
                callback.onConfirmCancel();
                dismissAllowingStateLoss();
                break;
            case R.id.ok_btn:
                String downUrl = sdkVersion.getUrl();
                // The local path comes from the URL's file name, so the same URL maps to the same
                // file and a finished download can be reused.
                String apkName = PathConfig.downloadDir + StringUtils.getFileName(downUrl);

                File apkFile = new File(apkName);
                boolean needReDown = true;

                // 已下载且校验通过的安装包直接安装，否则删除后重新下载
                if (apkFile.exists() && apkFile.isFile()) {
                    try {
                        String md5 = Md5Util.getFileMd5(apkFile);
                        // Compared case-insensitively, so upper- and lower-case hex digests both
                        // match.
                        if (md5.equalsIgnoreCase(sdkVersion.getMd5())) {
                            KeyboardUtil.installApk(apkName);

                            needReDown = false;
                        } else {
                            // A mismatched file is deleted and needReDown stays true, so a fresh
                            // download follows.
                            apkFile.delete();
                        }
                    } catch (IOException e) {
                        // A hashing failure also leaves needReDown true, so the package is
                        // downloaded again.
                        e.printStackTrace();
                    }
                }

                if (needReDown) {
                    progressBar.setVisibility(View.VISIBLE);
                    btnTv.setEnabled(false);
                    // The label starts at 0 percent and the progress bar becomes visible while the
                    // download runs.
                    btnTv.setText(getString(R.string.download_ing, 0));

                    downloadUpdate(downUrl);
                }

                break;
        }
    }

    private void downloadUpdate(String downUrl) {
        // Uses the same path rule as onClick, so the download lands where the next OK press looks
        // for it.
        String targetFilePath = PathConfig.downloadDir + StringUtils.getFileName(downUrl);
        FileDownloader.getImpl().create(downUrl).setPath(targetFilePath).setListener(new FileDownloadListener() {
            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // 对话框已关闭（取消）后，下载的回调不再更新界面
                if (!isAdded()) {
                    return;
                }
                // For example, 512 of 2048 bytes gives 51200 / 2048 = 25. Multiplying as a long
                // avoids int overflow past about 21 MB, and an unknown total of zero or less shows
                // 0.
                int progress = totalBytes > 0 ? (int) (soFarBytes * 100L / totalBytes) : 0;
                progressBar.setProgress(progress);
                btnTv.setText(getString(R.string.download_ing, progress));
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                if (!isAdded()) {
                    return;
                }
                // The button is restored before the check, so it is usable again whatever the MD5
                // result.
                btnTv.setText(R.string.ok);
                progressBar.setVisibility(View.GONE);
                btnTv.setEnabled(true);

                // The path is rebuilt from the task's URL, which gives the same file the download
                // was written to.
                String apkName = PathConfig.downloadDir + StringUtils.getFileName(task.getUrl());
                File apkFile = new File(apkName);
                if (apkFile.exists() && apkFile.isFile()) {
                    try {
                        String md5 = Md5Util.getFileMd5(apkFile);
                        if (md5.equalsIgnoreCase(sdkVersion.getMd5())) {
                            KeyboardUtil.installApk(apkName);
                        } else {
                            ((BaseActivity) getActivity()).showShortToastById(R.string.download_file_error);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The remaining listener events are ignored; only progress, completed and error change
            // the screen.
            @Override
            protected void warn(BaseDownloadTask task) {

            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                if (!isAdded()) {
                    return;
                }
                // 下载失败：提示并恢复更新按钮，可以重新下载
                progressBar.setVisibility(View.GONE);
                // Restores the button label from the update string resource, so the user can start
                // the download again.
                btnTv.setText(R.string.bluetooth_printer_update_str);
                btnTv.setEnabled(true);
                showShortToastById(R.string.download_file_error);
            }

            @Override
            protected void retry(BaseDownloadTask task, Throwable e, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {

            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }
        }).start();
    }

}

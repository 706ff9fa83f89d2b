/*
 * Lists the account's dated image folders in an UpYun bucket and lets the user pick one. It then
 * downloads that folder's images that have no matching .xml file into the local label directory.
 * onCreateView starts a thread that reads the folder list into items and then, on the UI thread,
 * attaches DateAdapter and a click handler that records selectedFolder. The OK button starts
 * labelingThread, which runs startLabeling to build pendingFiles and totalCount and then
 * downloadNext to fetch the files one at a time. Network work stays on worker threads, and the
 * view changes they cause are posted with runOnUiThread.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.imageupload.ProductImageUploader;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.ListUtil;

import com.upyun.library.common.UpConfig;
import com.upyun.library.common.UpException;
import com.upyun.library.common.UpYun;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AiLabelDateChooseFragment extends BaseFragment implements Runnable {
    @Bind(R.id.close_btn)
    ImageButton closeBtn;
    @Bind(R.id.listview)
    ListView listview;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.content_ll)
    FrameLayout contentLl;
    @Bind(R.id.bottom_ll)
    LinearLayout bottomLl;
    /**
     * Built in onCreateView and used by both the listing thread and the labeling thread.
     */
    UpYun upYun;
    private DateAdapter adapter;
    /**
     * Folders shown in the list. They are filled on the listing thread before the adapter exists,
     * and DateAdapter reads them directly.
     */
    private List<UpYun.FolderItem> items;
    /**
     * Evaluated when the fragment is constructed, so GlobalState.valririoAccount must already be set.
     * The account name is lowercased in the path.
     */
    private String basePath = "/images/collect/" + GlobalState.valririoAccount.getAccount().toLowerCase();
    /**
     * Set by a list tap on the UI thread and read by startLabeling on the labeling thread; while
     * it is null, OK only shows a toast.
     */
    private UpYun.FolderItem selectedFolder;
    private Thread uploadThread;
    private Thread labelingThread;
    /**
     * Remaining .jpg entries still to download; downloadNext consumes them from the front.
     */
    private List<UpYun.FolderItem> pendingFiles = null;
    /**
     * Size of pendingFiles when it was built, kept fixed as the base for the progress percentage.
     */
    private int totalCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_label_date_choose, container, false);
        ButterKnife.bind(this, rootView);
        // Only warns; the listing thread below is still started, and its failure is reported by a
        // toast.
        if (!NetworkUtils.isNetworkAvailable()) {
            WarningDialogFragment warningDialog = WarningDialogFragment.ofMessageRes(R.string.net_error_warning);
            warningDialog.setSingleButton(true);
            warningDialog.showInFragment(this);
        }
        upYun = new UpYun("example-bucket", UpConfig.OPERATER, "YOUR_UPYUN_PASSWORD");
        // readDir does network I/O, so the listing runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadDateFolders();
            }
        }).start();
        uploadThread = new Thread(this);
        return rootView;
    }

    public void loadDateFolders() {
        try {
            List<UpYun.FolderItem> dateFolders = upYun.readDir(basePath);
            this.items = new ArrayList<>(dateFolders.size());
            for (UpYun.FolderItem item : dateFolders) {
                // Keeps only folder entries whose names are exactly eight characters long; files
                // and other names are dropped.
                if ("Folder".equalsIgnoreCase(item.type) && item.name != null && item.name.length() == 8) {
                    this.items.add(item);
                }
            }

            if (this.items == null) {
                LogUtil2.printLong("'" + basePath + "'目录下没有文件。");
            } else {
                // Reverses the order the server returned, before the adapter shows it.
                Collections.reverse(items);
                for (int i = 0; i < this.items.size(); i++) {
                    LogUtil2.printLong(this.items.get(i));
                }
                LogUtil2.printLong("'" + basePath + "'目录总共有 " + this.items.size() + " 个文件。");

                // The adapter and listener are attached on the UI thread after items is complete,
                // so getCount sees the whole list.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter = new DateAdapter();
                        listview.setAdapter(adapter);
                        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                selectedFolder = items.get(position);
                                // Re-binds the visible rows after a tap.
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
            // If readDir fails, no adapter is attached and the list stays empty.
            showToastOnUiThread("获取日期列表失败，请检查网络后重试");
        } catch (UpException e) {
            e.printStackTrace();
            showToastOnUiThread("获取日期列表失败，请检查网络后重试");
        }
    }

    /**
     * Runs on labelingThread. Lists the chosen folder, keeps each .jpg that has no .xml of the
     * same base name, then downloads those files.
     */
    public void startLabeling() {
        // The warning is posted to the UI thread, and the listing below still runs.
        if (!NetworkUtils.isNetworkAvailable()) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WarningDialogFragment warningDialog = WarningDialogFragment.ofMessageRes(R.string.net_error_warning);
                    warningDialog.setSingleButton(true);
                    warningDialog.showInFragment(AiLabelDateChooseFragment.this);
                }
            });
        }
        try {
            List<UpYun.FolderItem> files = upYun.readDir(basePath + File.separator + selectedFolder.name);
            if (ListUtil.isNotEmpty(files)) {
                // Two passes: the first maps every .xml name to its .jpg name, and the second
                // keeps the .jpg entries not in that set. For a.jpg, a.xml and b.jpg, labeledNames
                // is [a.jpg], pendingFiles is [b.jpg] and totalCount is 1.
                List<String> labeledNames = new ArrayList<>();
                pendingFiles = new ArrayList<>(files.size());
                for (UpYun.FolderItem item : files) {
                    LogUtil2.printLong(item);
                    if (item.name != null && item.name.endsWith(".xml")) {
                        labeledNames.add(item.name.replace(".xml", ".jpg"));
                    }
                }
                for (UpYun.FolderItem item : files) {
                    if (item.name != null && item.name.endsWith(".jpg") && !labeledNames.contains(item.name)) {
                        pendingFiles.add(item);
                    }
                }
                totalCount = pendingFiles.size();
                // totalCount is above zero whenever downloadNext runs, which keeps its percentage
                // division from dividing by zero.
                if (totalCount > 0) {
                    downloadNext();
                } else {
                    showToast("该日期下的图片已经被标注过了，无需重复标注");
                }
            } else {
                showToast("该日期下没有需要标注的图片");
            }

        } catch (IOException e) {
            // Listing failures are only printed; no toast or UI change follows.
            e.printStackTrace();
        } catch (UpException e) {
            e.printStackTrace();
        }

    }

    /**
     * Downloads pendingFiles one at a time, in a loop on the calling thread. A file
     * is removed only after readFile returns true. A false result or an exception ends the loop
     * with the remaining files left in pendingFiles.
     */
    private void downloadNext() {
        while (ListUtil.isNotEmpty(pendingFiles)) {
            // Integer percentage of files done: with totalCount 4 and 1 left, (4-1)*100/4 = 75.
            LogUtil2.printLong("下载进度=" + ((totalCount - pendingFiles.size()) * 100 / totalCount));

            final Activity activity = getActivity();
            if (activity != null) {
                // Posted on each pass to show the close button and hide the bottom bar while
                // downloads run. The null check covers views cleared by unbind after
                // onDestroyView.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (closeBtn == null || bottomLl == null) {
                            return;
                        }
                        closeBtn.setVisibility(View.VISIBLE);
                        bottomLl.setVisibility(View.GONE);
                    }
                });
            }

            // Always works on the head of the list. The local copy goes under
            // ProductImageUploader.labelDir with the same file name, and the remote path joins
            // basePath, the selected folder and that name.
            String path = ProductImageUploader.labelDir + File.separator + pendingFiles.get(0).name;
            String remotePath = basePath + File.separator + selectedFolder.name + File.separator + pendingFiles.get(0).name;
            File saveFile = new File(path);
            try {
                boolean success = upYun.readFile(remotePath, saveFile);
                if (success) {
                    // The head is dropped only on success, so after a failure it stays first in
                    // line.
                    pendingFiles.remove(pendingFiles.get(0));
                }
                // This log runs after each download attempt, so lines appear in download order.
                LogUtil2.printLong(remotePath + " 下载" + resultText(success) + "，保存到 " + saveFile.getAbsolutePath());
                // A false result ends the loop with no toast and leaves the bottom bar hidden,
                // unlike the exception paths.
                if (!success) {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                onDownloadAborted();
                break;
            } catch (UpException e) {
                e.printStackTrace();
                onDownloadAborted();
                break;
            }
        }
    }

    /**
     * Used only on exceptions. It toasts how many files remain and shows the bottom bar again so
     * OK can be pressed once more; a new run rebuilds pendingFiles from a fresh listing.
     */
    private void onDownloadAborted() {
        showToastOnUiThread("图片下载失败，剩余 " + pendingFiles.size() + " 张图片未下载");
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bottomLl != null) {
                        bottomLl.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Toasts are made on the UI thread; the workers here call this instead of showToast.
     */
    private void showToastOnUiThread(final String message) {
        // getActivity returns null once the fragment is detached, and then the message is dropped.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(message);
                }
            });
        }
    }

    @Override
    public void run() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views; the tasks posted by downloadNext and onDownloadAborted check for
        // these nulls and skip their updates.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.close_btn, R.id.cancel_btn, R.id.ok_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
            case R.id.cancel_btn:
                // Close and cancel both act as Back in the host activity.
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                if (selectedFolder == null) {
                    showToast("请先选择日期");
                    break;
                }
                // A run that is still alive makes OK do nothing, so at most one labeling thread
                // from this fragment runs at a time.
                if (labelingThread != null && labelingThread.isAlive()) {
                    break;
                }
                labelingThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startLabeling();
                    }
                });
                labelingThread.start();
                break;

        }
    }

    class DateAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // items is set before the adapter is created, so it is non-null here.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated only when none is given, and its
            // ViewHolder2 is kept in the tag so the view lookups run once per row.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_label_date, parent, false);
            }
            ViewHolder2 holder = (ViewHolder2) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder2(convertView);
                convertView.setTag(holder);
            }
            holder.bind(position);
            return convertView;
        }

        class ViewHolder2 {
            TextView dateTv;
            TextView remainTv;
            TextView stateTv;
            ProgressBar progressBar;
            /**
             * Row this holder last showed; -1 until it is first bound.
             */
            int position = -1;

            public ViewHolder2(View v) {
                dateTv = (TextView) v.findViewById(R.id.date_tv);
                remainTv = (TextView) v.findViewById(R.id.remain_tv);
                stateTv = (TextView) v.findViewById(R.id.state_tv);
                progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            }


            void bind(int position) {
                this.position = position;
                // Only the folder name is shown; the other row views are looked up but not set
                // here.
                UpYun.FolderItem item = items.get(position);
                dateTv.setText(item.name);
            }
        }
    }

    /**
     * The leading space lets the word follow the path in the download log.
     */
    private String resultText(boolean success) {
        return success ? " 成功" : " 失败";
    }
}

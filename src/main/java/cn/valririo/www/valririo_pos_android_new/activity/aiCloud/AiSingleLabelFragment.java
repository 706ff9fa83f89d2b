/*
 * Guides a user through labelling product cut-out images kept in UpYun cloud storage, one image at
 * a time. loadImageList lists the account's remote directory on a background thread. Each .jpg
 * that has no matching .discard marker becomes pending, and the first one is downloaded.
 * downloadCurrentImage saves that image locally, and showCurrentImage displays it enlarged above a
 * list of local products whose barcodes appear in its file name. Picking a product uploads the
 * image under that product's barcode, writes the .discard marker and moves on to the next image;
 * discarding writes only the marker. pendingFiles, currentFileName, localFile and previousFileName
 * are shared by the worker threads and the UI callbacks, and the head of pendingFiles is treated
 * as the image being labelled.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.imageupload.ProductImageUploader;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.hang.NetworkUtils;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialog;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.FileUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkProduct;

import com.upyun.library.common.UpConfig;
import com.upyun.library.common.UpException;
import com.upyun.library.common.UpYun;
import com.upyun.library.listener.UpCompleteListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * 云端图片的逐张标注
 */
public class AiSingleLabelFragment extends BaseFragment {

    @Bind(R.id.back_ll)
    LinearLayout backLl;
    @Bind(R.id.title_rl)
    RelativeLayout titleRl;
    @Bind(R.id.img)
    ImageView img;
    @Bind(R.id.progress_tv)
    TextView progressTv;
    @Bind(R.id.collect_time)
    TextView collectTime;
    @Bind(R.id.item_ls)
    ListView itemLs;
    @Bind(R.id.course_ll)
    LinearLayout courseLl;
    @Bind(R.id.content_rl)
    LinearLayout contentRl;
    @Bind(R.id.discard_tv)
    TextView discardTv;
    @Bind(R.id.all_product_tv)
    TextView allProductTv;
    @Bind(R.id.return_to_previous_tv)
    TextView returnToPreviousTv;
    /**
     * Created in onCreateView; the list, download and delete threads all use this client.
     */
    private UpYun upYunClient;

    //云端待标注图片的目录
    private String remoteDir = "/images/cutoutProduct/" + GlobalState.valririoAccount.getAccount().toLowerCase();
    /**
     * Name of the image labelled most recently. It is set only after an upload succeeds, and
     * return-to-previous uses it to bring the image back and to work out its marker path.
     */
    private String previousFileName;
    /**
     * Local copy of the image on screen. uploadLabel uploads it, and moveToNextImage deletes it.
     */
    private File localFile;
    /**
     * Remote file name of the image being labelled; the download path and the product barcodes are
     * both taken from it.
     */
    private String currentFileName;
    /**
     * Number of pending images, recorded once after listing. Progress is totalCount minus the
     * images still pending: 10 listed with 7 left shows 3/10.
     */
    private int totalCount = 0;

    /**
     * The lists must exist before onCreateView starts the list thread. A selectedPosition of -1
     * means no product row is highlighted.
     */
    public AiSingleLabelFragment() {
        animType = 4;
        labeledFiles = new ArrayList<>();
        pendingFiles = new ArrayList<>();
        selectedPosition = -1;// 默认没有任何商品点击
    }

    public static AiSingleLabelFragment newInstance() {
        return new AiSingleLabelFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ai_single_label, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();
        // The client has to exist before loadImageList runs, because the list thread calls readDir
        // on it at once.
        upYunClient = new UpYun("YOUR_BUCKET_NAME", UpConfig.OPERATER, "YOUR_OPERATOR_PASSWORD");
        loadImageList();
        return rootView;
    }

    @OnClick({R.id.back_ll, R.id.all_product_tv, R.id.discard_tv, R.id.return_to_previous_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_ll:
                getActivity().onBackPressed();
                break;
            case R.id.discard_tv:
                // Discarding uploads only a marker for the image and no product label, so the
                // image is not listed again next time.
                markAsDiscard(currentFileName);
                moveToNextImage();
                break;
            case R.id.all_product_tv:
                // The product picker reports back through the callback. A label is uploaded only
                // when the result is RESULT_OK and the "sdkProduct" extra holds a product.
                AiProductChooseFragment aiProductChooseFragment = AiProductChooseFragment.newInstance();
                aiProductChooseFragment.setResultCallback(new ResultCallback() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            SdkProduct product = (SdkProduct) data.getSerializableExtra("sdkProduct");
                            if (product != null) {
                                uploadLabel(product);
                            }
                        }
                    }
                });
                ((BaseActivity) getActivity()).startFragmentInContent(aiProductChooseFragment, false);
                break;
            case R.id.return_to_previous_tv:
                // Only one step can be undone, because previousFileName holds a single name, so
                // the button is hidden once it is used.
                returnToPreviousTv.setVisibility(View.GONE);
                //将上传的图片回到云端标注
                pendingFiles.add(0, previousFileName);
                // Putting the previous file back at the head makes it the current image again and
                // also moves progress back by one: 4/10 becomes 3/10.
                currentFileName = pendingFiles.get(0);
                //图片重新呈现
                downloadCurrentImage();
                //将刚刚上传的图片删掉
                deleteRemoteFile();
                break;
        }
    }

    // 当前已经标注的图片列表
    List<String> labeledFiles;
    // 当前还没有标注的图片列表
    List<String> pendingFiles;
    Thread listThread;
    /**
     * Cloud path of the most recent successful label upload; deleteRemoteFile removes it to undo
     * that label.
     */
    private String remotePath;

    /**
     * 加载云端待标注的图片列表
     */
    public void loadImageList() {
        // Without a network the listing can't be read, so the offline dialog takes over and no
        // thread is started.
        if (!NetworkUtils.isNetworkAvailable()) {
            showOfflineDialog();
            return;
        }
        showDefaultLoading();
        listThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing directory or a failed request makes readDir throw, and the catch
                    // below then leaves the screen with a message.
                    List<UpYun.FolderItem> result = upYunClient.readDir(remoteDir);
                    if (ListUtil.isNotEmpty(result)) {
                        // Both lists are rebuilt from the fresh listing, so earlier contents are
                        // dropped first.
                        labeledFiles.clear();
                        pendingFiles.clear();
                        //以.discard结尾的文件表示对应的.jpg图片已处理过，需要排除
                        for (UpYun.FolderItem partFile : result) {
                            LogUtil2.printLong(partFile);
                            // A marker such as abc.discard is mapped to the image abc.jpg it
                            // stands for; the contains check keeps each name in the list only
                            // once.
                            if (partFile.name != null && partFile.name.endsWith(".discard")) {
                                String fileName = partFile.name.replace(".discard", ".jpg");
                                if (!labeledFiles.contains(fileName)) {
                                    labeledFiles.add(fileName);
                                }
                            }
                        }
                        LogUtil2.printLong("lbl---->已经标注过的图片数=" + labeledFiles.size());
                        // All markers are collected before this second pass, so the order in which
                        // the listing returns markers and images does not matter.
                        for (UpYun.FolderItem partFile : result) {
                            if (partFile.name != null && partFile.name.endsWith(".jpg") && !labeledFiles.contains(partFile.name)) {
                                pendingFiles.add(partFile.name);
                                LogUtil2.printLong("lbl---->filepath =" + partFile.name);
                            }
                        }

                        LogUtil2.printLong("lbl---->需要标注的图片数=" + pendingFiles.size());
                        if (ListUtil.isNotEmpty(pendingFiles)) {
                            // totalCount is fixed here and is not updated as images are labelled
                            // or skipped.
                            totalCount = pendingFiles.size();
                            currentFileName = pendingFiles.get(0);
                            //有需要标注的，去下载并展示
                            downloadCurrentImage();
                        } else {
                            // When every listed image already has a marker, there is nothing to
                            // label and the screen closes.
                            showMessageAndExit(getString(R.string.no_need_label_pic));
                        }

                    } else {
                        LogUtil2.printLong("lbl---->指定目录下无文件。path=" + remoteDir);
                        showMessageAndExit(getString(R.string.no_need_label_pic));
                    }
                } catch (Exception e) {
                    // Any failure while listing, including the readDir call, ends in the same
                    // message-and-exit path.
                    LogUtil2.printLong("lbl---->不存在指定路径。path=" + remoteDir);
                    e.printStackTrace();
                    showMessageAndExit(getString(R.string.no_need_label_pic));
                }
            }
        });
        listThread.start();
    }

    /**
     * Posts the toast and the back press to the UI thread, and does nothing if the fragment is no
     * longer attached to an activity.
     */
    private void showMessageAndExit(final String message) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(message);
                hideLoading();
                getActivity().onBackPressed();
            }
        });

    }

    /**
     * 下载当前图片并显示
     */
    private void downloadCurrentImage() {
        // readFile does blocking network I/O, so it runs on its own thread, and each view update
        // is posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtils.isNetworkAvailable()) {
                    showOfflineDialog();
                    return;
                }
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: with totalCount 10 and 7 names pending, the label shows 3/10.
                        progressTv.setText(getString(R.string.label_progress) + (totalCount - pendingFiles.size()) + "/" + totalCount);
                        showDefaultLoading();
                    }
                });
                // If storage is low, the fragment leaves instead of trying to write the download.
                if (!FileUtils.hasEnoughFreeSpace()) {
                    showMessageAndExit(getString(R.string.lack_of_place));
                    return;
                }
                // mkdir creates only the last directory level of the cutout path.
                File cutoutDir = new File(ProductImageUploader.cutoutDir);
                if (!cutoutDir.exists()) {
                    cutoutDir.mkdir();
                }
                // The local copy keeps the remote file name, so uploadLabel and moveToNextImage
                // can work on it through localFile.
                String filePath = ProductImageUploader.cutoutDir + File.separator + currentFileName;
                localFile = new File(filePath);
                try {
                    String upyunFullPath = remoteDir + File.separator + currentFileName;
                    LogUtil2.printLong("lbl---->upyunFullPath=" + upyunFullPath);
                    // When a download fails or throws, the image is skipped and the next one is
                    // tried, rather than the whole session stopping.
                    boolean downloadResult = upYunClient.readFile(upyunFullPath, localFile);
                    if (downloadResult) {
                        LogUtil2.printLong("lbl---->下载成功..." + filePath);
                        // 加载本地显示
                        showCurrentImage();
                    } else {
                        moveToNextImage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    moveToNextImage();
                }
            }
        }).start();
    }

    // 移动到下一张图片
    private void moveToNextImage() {
        // The local copy is no longer needed once the image has been labelled, discarded or
        // skipped.
        if (localFile != null) {
            localFile.delete();
        }
        // Advances only while more than one name remains. Example: [a, b] becomes [b] and b is
        // downloaded, while [b] alone shows the completion toast and leaves the screen.
        if (pendingFiles != null && pendingFiles.size() > 1) {
            pendingFiles.remove(0);
            currentFileName = pendingFiles.get(0);
            downloadCurrentImage();
        } else {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.complete_label));
                    getActivity().onBackPressed();
                }
            });

        }
    }

    /**
     * Called from the download thread; the UI work itself runs on the UI thread.
     */
    private synchronized void showCurrentImage() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 隐藏加载框
                hideLoading();
                // Decodes the downloaded file and shows it at twice its size as the image view's
                // background.
                Bitmap bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                bitmap = enlargeBitmap(bitmap);
                img.setBackground(new BitmapDrawable(getResources(), bitmap));
                // 下载完成后将对应的图片中的商品条码，去搜索本地该商品，显示在下面的列表中，点击标注
                // 文件名按_分隔，跳过第一段和最后一段
                String[] items = currentFileName.split("_");
                // The file name is split on underscores, and every segment except the first and
                // the last is looked up as a barcode. Example: p_6901_6902_170.jpg gives 4 items
                // and count 3, so only i=1 and i=2, the barcodes 6901 and 6902, are queried. If no
                // segment matches a local product, the image is skipped.
                if (items != null && items.length > 1) {
                    int count = items.length - 1;
                    final List<SdkProduct> sdkProducts = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        if (i != 0) {
                            //需要去查询该商品
                            SdkProduct sdkProduct = ProductDao.getInstance().queryOneProduct("barcode=?", new String[]{items[i]});
                            if (sdkProduct != null) {
                                sdkProducts.add(sdkProduct);
                            }
                        }
                    }
                    if (ListUtil.isNotEmpty(sdkProducts)) {
                        // Each image gets a new list, so any earlier highlight is cleared.
                        selectedPosition = -1;
                        productAdapter = new ValueAdapter(sdkProducts);
                        itemLs.setAdapter(productAdapter);
                        //设置点击选中，点击后立即上传标注
                        itemLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                LogUtil2.printLong("list setOnItemClickListener");
                                selectedPosition = position;
                                productAdapter.notifyDataSetChanged();
                                // Tapping a row highlights it and uploads the label at once, with
                                // no confirm step.
                                uploadLabel(sdkProducts.get(position));
                            }
                        });
                    } else {
                        moveToNextImage();
                    }
                } else {
                    moveToNextImage();
                }
            }
        });
    }

    /**
     * Scales both dimensions by 2, so a 300x200 bitmap becomes 600x400; the true flag turns on
     * filtering while scaling.
     */
    public Bitmap enlargeBitmap(Bitmap originalBitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(2, 2); // 图片比原图放大一倍后展示
        return Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix,
                true);
    }


    public void showOfflineDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NetWarningDialog.newInstance().setCallback(new BaseDialogFragment.DialogCallback() {
                    // Each of the three dialog outcomes leaves the screen, since labelling can't
                    // continue offline.
                    @Override
                    public void onConfirmCancel() {
                        //无网络至少是要退出去的
                        getActivity().onBackPressed();
                    }

                    @Override
                    public void onResult(Intent data) {
                        //无网络至少是要退出去的
                        getActivity().onBackPressed();
                    }

                    @Override
                    public void onSkipCancel() {
                        //无网络至少是要退出去的
                        getActivity().onBackPressed();
                    }
                });
            }
        });
    }

    /**
     * 删除刚上传的远程标注图片，表示无效标注
     */
    private void deleteRemoteFile() {
        // The marker path is built from the previous image name: x.jpg becomes
        // remoteDir/x.discard. Deleting both the labelled upload and this marker makes the image
        // pending again the next time the directory is listed.
        final String discardPath = remoteDir + File.separator + previousFileName.replace(".jpg", ".discard");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean deleted = false;
                try {
                    // deleted records only the result of deleting the labelled upload; the result
                    // of deleting the marker is not kept.
                    deleted = upYunClient.deleteFile(remotePath);
                    upYunClient.deleteFile(discardPath);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (UpException e) {
                    e.printStackTrace();
                }
                LogUtil2.printLong("删除 文件" + remotePath + "......result=" + deleted);
            }
        }).start();
    }




    /**
     * 本地新建一个.discard标志文件，并上传到云端
     *
     * @param fileName 对应的.jpg图片文件名
     */
    private void markAsDiscard(String fileName) {
        // The marker sits in the remote directory next to its image, with .jpg replaced by
        // .discard. If the local marker file already exists, no new one is written or uploaded.
        String discardFileName = fileName.replace(".jpg", ".discard");
        final String filePath = ProductImageUploader.cutoutDir + File.separator + discardFileName;
        final File discardFile = new File(filePath);
        if (!discardFile.exists()) {
            try {
                discardFile.createNewFile();
                // 将当前时间戳写入文件中
                RandomAccessFile randomFile = new RandomAccessFile(discardFile, "rwd");
                long filesize = discardFile.length();
                randomFile.seek(filesize);
                String strTime = System.currentTimeMillis() + "";
                byte[] strTemp = strTime.getBytes();
                randomFile.write(strTemp);
                randomFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String savePath = remoteDir + File.separator + discardFileName;
            LogUtil2.printLong("localPath=" + filePath + ".....savePath=" + savePath);
            // The upload runs asynchronously, and the local marker is deleted when it completes,
            // whether or not it succeeded.
            ProductImageUploader.resumeUpload(filePath, savePath, new UpCompleteListener() {
                @Override
                public void onComplete(boolean isSuccess, String issue) {
                    LogUtil2.printLong("discard文件上传。。。" + isSuccess);
                    discardFile.delete();
                }
            });
        }
    }

    /**
     * Index of the highlighted product row; -1 means no row is highlighted.
     */
    int selectedPosition;

    /**
     * 选择了某个商品后上传
     */
    private void uploadLabel(final SdkProduct product) {
        // Runs on the UI thread so the loading view can be shown and the upload started from
        // there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(getString(R.string.upload_label));
                // The uploaded image is named barcode_timestamp.jpg and stored in a folder for
                // today's date under the account's product directory.
                String fileName = product.getBarcode() + "_" + DateUtils.getNowCompactString() + ".jpg";
                // 保存的远程文件路径
                final String uploadPath = "/images/product/" + GlobalState.valririoAccount.getAccount().toLowerCase() + "/" + DateUtils.getTodayCompact() + "/" + fileName;
                ProductImageUploader.resumeUpload(localFile.getAbsolutePath(), uploadPath, new UpCompleteListener() {
                    @Override
                    public void onComplete(boolean isSuccess, String issue) {
                        hideLoading();
                        if (isSuccess) {
                            // remotePath and previousFileName have to be recorded before
                            // moveToNextImage changes currentFileName, or undo would point at the
                            // wrong image.
                            remotePath = uploadPath;
                            //确认是标注过了
                            previousFileName = currentFileName;
                            markAsDiscard(currentFileName);
                            showToast(getString(R.string.label_success));
                            // 显示可还原的 TextView
                            returnToPreviousTv.setVisibility(View.VISIBLE);
                            // A failed upload leaves the same image on screen, so the user can
                            // choose again.
                            LogUtil2.printLong("lbl---->previousFileName=" + previousFileName + "...currentFileName=" + currentFileName);
                            // 加载下一张
                            moveToNextImage();
                        } else {
                            //图片上传失败
                            showToast("" + issue);
                        }
                    }
                });
            }
        });
    }

    /**
     * Lists the candidate products for the current image and reads the fragment's selectedPosition
     * to decide which row shows the check mark.
     */
    class ValueAdapter extends BaseAdapter {

        private List<SdkProduct> sdkProducts;

        ValueAdapter(List<SdkProduct> sdkProducts) {
            this.sdkProducts = sdkProducts;
        }

        @Override
        public int getCount() {
            return sdkProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return sdkProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is its position in the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused and a new one is inflated only when none is passed in.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_collect_item, null);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }
            // The name is rebound only when the holder last showed a different position; a new
            // holder starts at -1, which forces the first bind.
            if (holder.position != position) {
                holder.bindProduct(position);
            }
            // The check icon's activated state marks the selected row; every other row is reset,
            // so recycled views don't keep an old check mark.
            if (selectedPosition == position) {
                holder.checkIv.setActivated(true);
            } else {
                holder.checkIv.setActivated(false);
            }
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.root_ll)
            LinearLayout rootLl;
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.check_iv)
            ImageView checkIv;
            /**
             * Position this holder's text was last bound to; -1 until bindProduct runs.
             */
            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * Sets the row's name text and records which position the holder now shows.
             */
            void bindProduct(int pos) {
                nameTv.setText(sdkProducts.get(pos).getName());
                position = pos;
            }
        }
    }


    /**
     * A new adapter replaces this one for each image that has matching products.
     */
    ValueAdapter productAdapter;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views once the fragment's view hierarchy is torn down.
        ButterKnife.unbind(this);
    }
}

/*
 * Walks the user through labeling product photos one at a time. loadImages lists the image files
 * of folderPath on a worker thread and posts a message to handler, which sizes the image area and
 * shows the first file, or closes the screen when none remain. The user draws boxes in aiDragview
 * and can add products parsed from the file name through a popup; confirming writes an XML
 * annotation next to the image and uploads it. Skipping, deleting or a successful upload goes
 * through finishLabel, which deletes the image, counts it and reloads the folder, so the image on
 * screen is the first entry of imageFiles. isNewCollect, set from the folder argument, picks the
 * upload paths and whether a discard marker or a log record is written.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.PopupWindowCompat;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.imageupload.ProductImageUploader;
import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.AiImageLogDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.AiLabelData;
import cn.valririo.www.mo.AiLabelProduct;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.FileUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.resource.ViewUtils;
import cn.valririo.www.vo.SdkProduct;

import com.airbnb.lottie.LottieAnimationView;
import com.upyun.library.listener.UpCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class AiLabelPageFragment extends BaseFragment {

    @Bind(R.id.lav1)
    LottieAnimationView lav1;
    @Bind(R.id.lav2)
    LottieAnimationView lav2;

    @Bind(R.id.back_ll)
    LinearLayout backLl;
    @Bind(R.id.ai_dragview)
    AiDragView aiDragview;
    @Bind(R.id.add_iv)
    ImageView addIv;
    @Bind(R.id.skip_tv)
    TextView skipTv;
    @Bind(R.id.content_rl)
    LinearLayout contentRl;
    @Bind(R.id.ok_tv)
    TextView okTv;
    @Bind(R.id.labelTv)
    TextView labelTv;
    @Bind(R.id.skip_ll)
    LinearLayout skipLl;
    @Bind(R.id.bottom_rl)
    RelativeLayout bottomRl;
    @Bind(R.id.collect_time)
    TextView collectTime;
    @Bind(R.id.course_ll)
    LinearLayout courseLl;
    @Bind(R.id.cancel_tv)
    TextView cancelTv;
    @Bind(R.id.btn_ll)
    LinearLayout btnLl;

    private LabelNameAdapter labelNameAdapter;

    /**
     * Replaced with a new window on each showProductPop call; its item click handler dismisses it.
     */
    private PopupWindow popupWindow;

    //是否新采集
    private boolean isNewCollect = false;
    /**
     * The default is overwritten in onCreateView by the folder passed to newInstance.
     */
    private String folderPath = ProductImageUploader.labelDir;//被标注的文件所在的目录

    /**
     * Reassigned by the loadImages worker on every reload; entry 0 is the image on screen and the
     * one that ok, skip and delete act on.
     */
    private List<File> imageFiles = new ArrayList<>();//当前标注目录下所有文件

    /**
     * Display size of the image in pixels, set by handler before showImage uses it; both stay 0
     * until the first message is handled.
     */
    private int imgWidth = 0;
    private int imgHeight = 0;

    /**
     * doneCount rises once per finishLabel while totalCount only grows, keeping the largest folder
     * size seen; with 5 images and one finished, the label reads 1/5.
     */
    private int doneCount = 0;//完成个数
    private int totalCount = 0;//总个数

    /**
     * barcodeArr holds the first name segment; dateTimeStr keeps the yyyyMMdd part of the time
     * segment for the non-new-collection upload path.
     */
    private String[] barcodeArr;//条码数组显示商品使用
    private String dateTimeStr;//日期用来上传文件
    /**
     * Runs the step after loading on the looper the handler was created with. It hides the loading
     * indicator, then, only if the fragment is still active, sets imgWidth, imgHeight and
     * AiDragView.scale (image width over a 960 px base) before acting on the message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideLoading();
            if (isFragmentActive()) {
                float widthPixels = KeyboardUtil.getScreenWidth(getActivity());
                float heightPixels = KeyboardUtil.getScreenHeight(getActivity());
                float sizeHeight = aiDragview.getHeight();

                //非平板且宽高比大于16:11时按屏幕宽度的0.78显示
                if (!KeyboardUtil.isTablet(getActivity()) && !(16f * heightPixels / widthPixels >= 11f)) {
                    double originalWidth = widthPixels * 0.78f;
                    AiDragView.scale = originalWidth / 960;

                    imgWidth = (int) originalWidth;
                    imgHeight = (int) (imgWidth / 1.7778f);
                    LogUtil2.printLong("aiImgRl.....h=" + imgHeight + "....w=" + imgWidth);
                }//平板或其他屏幕
                else {
                    // Tablets and narrower screens hide the course panel and fit a 16:9 box into
                    // the screen width and the drag view's current height.
                    courseLl.setVisibility(View.GONE);
                    // For example, width 1280 with a 600 px drag view gives 2.13, above 16:9, so
                    // height rules: 600 by 1066, with scale 1066/960 ≈ 1.11.
                    if ((widthPixels / sizeHeight) > 1.7778f) {
                        LogUtil2.printLong("比例:以高度为准");
                        imgHeight = (int) sizeHeight;
                        imgWidth = (int) (imgHeight * 1.7778f);
                    } else {
                        imgWidth = (int) widthPixels;
                        imgHeight = (int) (imgWidth / 1.7778f);
                    }

                    AiDragView.scale = imgWidth / 960.0;
                    LogUtil2.printLong("aiImgRl.....h=" + imgHeight + "....w=" + imgWidth);
                }

                LogUtil2.printLong("AiLabelPageFragmentMY_MULTIPLE=" + AiDragView.scale);
                LogUtil2.printLong("AiLabelPageFragmentwidthPixels=" + widthPixels + "....heightPixels=" + heightPixels);

                //加载采集到的图片
                if (msg.what == 0x6f) {
                    labelTv.setText(getString(R.string.ailabel_progress, doneCount + "/" + totalCount));
                    File file = imageFiles.get(0);
                    showImage(file);
                }//全部图片标注完成
                else if (msg.what == 0xde) {
                    showToast(getString(R.string.ailabel_label_ok));
                    deliverResult(Activity.RESULT_OK, null);
                    getActivity().onBackPressed();
                }
            }
        }
    };

    private final int itemWidth = getDimen(R.dimen.ai_label_item_width);
    private List<SdkProduct> sdkProducts = new ArrayList<>();

    public AiLabelPageFragment() {
        animType = 4;
    }

    /**
     * The path is stored under the key "loacalFilePath", spelled exactly as onCreateView reads it;
     * the two strings must match.
     */
    public static AiLabelPageFragment newInstance(String localFilePath) {
        AiLabelPageFragment fragment = new AiLabelPageFragment();
        Bundle args = new Bundle();
        args.putString("loacalFilePath", localFilePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ai_label_page, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();

        folderPath = getArguments().getString("loacalFilePath");
        // Only the new-collection directory turns on the new-collection upload path and
        // AiImageLogDao marking; any other folder uses the collect flow.
        if (folderPath != null && folderPath.equals(ProductImageUploader.newLabelDir)) {
            isNewCollect = true;
        }

        skipTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        //触发弹出确定、放弃按钮
        aiDragview.setCallBack(new AiDragView.DragCallback() {
            @Override
            public void notifyChanged() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {//显示标注确定按钮
                        skipLl.setVisibility(View.GONE);
                        btnLl.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        // The first load is asynchronous; the image appears only after handler receives the
        // worker's message.
        loadImages();//初始加载图片

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.cancel_tv, R.id.ok_tv, R.id.skip_ll, R.id.back_ll, R.id.add_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_ll:
                // Leaving early reports RESULT_OK, the same result as finishing every image.
                deliverResult(Activity.RESULT_OK, null);
                getActivity().onBackPressed();
                break;
            case R.id.cancel_tv://放弃按钮
                // Cancel discards the drawn boxes and, if there were any, the drag view's
                // children. It then re-posts 0x6f; the current file is still first in imageFiles,
                // so the same image is drawn again.
                List<ResizableDragView> moveLayoutList = aiDragview.getMoveLayoutList();
                if (ListUtil.isNotEmpty(moveLayoutList)) {
                    moveLayoutList.clear();
                    aiDragview.removeAllViews();
                }

                if (ListUtil.isNotEmpty(imageFiles)) {//进入下一个图片
                    handler.sendEmptyMessage(0x6f);
                } else {
                    handler.sendEmptyMessage(0xde);
                }
                skipLl.setVisibility(View.VISIBLE);
                btnLl.setVisibility(View.GONE);
                break;
            case R.id.ok_tv://标注完成
                // Rapid repeat taps return early so one confirmation does not start a second save
                // and upload.
                if (KeyboardUtil.isFastClick()) {
                    return;
                }
                List<ResizableDragView> moveLayouts = aiDragview.getMoveLayoutList();
                if (moveLayouts != null) {
                    for (ResizableDragView dragView : moveLayouts) {
                        // Any box whose isUp is still false blocks saving with a toast; every box
                        // must have it set before the annotation is built.
                        if (!dragView.isUp) {
                            showToast("请先完成标注");
                            return;
                        }
                    }
                }
                saveAnnotation(aiDragview.getAiLabelData());//保存并上传
                break;
            case R.id.add_iv://添加图片商品名称
                showProductPop(addIv);
                break;
            case R.id.skip_ll:
                if (KeyboardUtil.isFastClick()) {
                    return;
                }

                // Skip drops the first image with skip=true, which for non-new collections also
                // writes and uploads a discard marker.
                File file = imageFiles.get(0);
                finishLabel(file, true);
                break;
        }
    }

    //加载图片列表
    private void loadImages() {
        // The file list is read off the UI thread and the outcome is handed to handler; the button
        // reset below runs at once, before the worker finishes.
        showDefaultLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                imageFiles = FileUtils.listJpgFiles(folderPath);
                // Keeps the largest count seen so the denominator does not shrink as finished
                // files leave the folder.
                if (totalCount <= imageFiles.size()) {
                    totalCount = imageFiles.size();
                }
                if (ListUtil.isNotEmpty(imageFiles)) {
                    handler.sendEmptyMessage(0x6f);
                } else {
                    handler.sendEmptyMessage(0xde);
                }
            }
        }).start();
        skipLl.setVisibility(View.VISIBLE);
        btnLl.setVisibility(View.GONE);
    }

    //显示图片
    private void showImage(File file) {
        if (file != null && file.exists()) {
            barcodeArr = null;
            dateTimeStr = "";
            sdkProducts.clear();
            // Every underscore segment but the last is a barcode looked up in ProductDao, and the
            // last holds the capture time. For example, "b1_b2_T.jpg" gives names {b1, b2, T.jpg}
            // and len 2, so b1 and b2 are looked up and dateTimeStr becomes "T.jpg".
            String[] names = file.getName().split("_");
            //条码
            if (names[0] != null && names[0].length() > 0) {
                barcodeArr = names[0].split("_");
                LogUtil2.printLong("AiLabelPageFragment.....barcodeArr.length = " + barcodeArr.length);//条码
            }

            // With a single segment there is no time part, so the method returns before adding any
            // product or the image itself.
            if (names.length <= 1) {
                return;
            }

            int len = names.length - 1;
            for (int i = 0; i < len; i++) {
                SdkProduct sdkProduct = ProductDao.getInstance().queryOneProduct("barcode=?", new String[]{names[i]});
                // Barcodes with no matching product are skipped without notice.
                if (sdkProduct != null) {
                    sdkProducts.add(sdkProduct);
                }
            }

            //时间
            dateTimeStr = names[len];
            // A time segment longer than 14 characters has its first 14 shown as yyyy.MM.dd
            // HH:mm:ss; any segment longer than 8 is cut to its first 8 characters, the yyyyMMdd
            // folder used in upload paths.
            if (dateTimeStr.length() > 8) {
                if (dateTimeStr.length() > 14) {
                    String s = dateTimeStr.substring(0, 14);
                    //yyyy.MM.dd HH:mm:ss
                    String time = s.substring(0, 4) + "." + s.substring(4, 6) + "." + s.substring(6, 8) + " "
                            + s.substring(8, 10) + ":" + s.substring(10, 12) + ":" + s.substring(12, 14);
                    collectTime.setText(getString(R.string.ailabel_collect_time, time));
                }
                dateTimeStr = dateTimeStr.substring(0, 8);
            }
            LogUtil2.printLong("AiLabelPageFragment.....dateTimeStr = " + dateTimeStr);//时间yyyyMMdd

            //显示图片
            ImageView imageView = new ImageView(getActivity());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
            int margin = getDimen(R.dimen.ai_label_padding);
            layoutParams.setMargins(0, margin, 0, 0);
            imageView.setLayoutParams(layoutParams);
            imageView.setBackground(new BitmapDrawable(getResources(),
                    BitmapFactory.decodeFile(file.getAbsolutePath())));
            aiDragview.addView(imageView, 0);

            //存在条码时在图片底部显示商品
            if (ListUtil.isNotEmpty(sdkProducts)) {
                int size = sdkProducts.size();

                // Tiles run left to right, one itemWidth each, and the loop stops after index
                // len1: up to six tiles, or up to five when all tiles would exceed imgWidth. For
                // example, itemWidth 100, imgWidth 842 and 9 products give 900 > 842, so len1 is 4
                // and tiles 0 to 4 are drawn.
                int len1 = 5;
                if ((itemWidth * size) > imgWidth) {
                    len1 = 4;
                }

                for (int i = 0; (i < size) && (i <= len1); i++) {
                    aiDragview.addProductLayout(bottomRl, sdkProducts.get(i),
                            itemWidth * i, 0, itemWidth + itemWidth * i, itemWidth, false, false);
                }
            }
        }
    }

    //保存标注信息
    private void saveAnnotation(AiLabelData aiLabelData) {
        if (aiLabelData != null) {
            final File file = imageFiles.get(0);
            String imageFileName = file.getName();

            List<AiLabelProduct> aiLabelProducts = aiLabelData.getAiLabelProducts();
            // With no boxes, a two-button dialog either closes so the user can label again, or
            // deletes the image through finishLabel with skip=true.
            if (ListUtil.isEmpty(aiLabelProducts)) {//未标注对话框
                WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofMessageRes(R.string.ailabel_nothing);
                warningDialogFragment.setSingleButton(false);
                warningDialogFragment.setOkText(getString(R.string.ailabel_again));
                warningDialogFragment.setClosable(false);
                warningDialogFragment.setCancelMode(false);
                warningDialogFragment.setCancelText(getString(R.string.ailabel_delete));
                warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onSkipCancel() {

                    }

                    @Override
                    public void onConfirmCancel() {//删除数据本地+服务器数据
                        finishLabel(file, true);
                    }

                    @Override
                    public void onResult(Intent data) {

                    }
                });
                warningDialogFragment.showInFragment(this);
                return;
            }

            //xml格式
            OutputStream out = null;
            // Writes the boxes as XML in the Pascal VOC layout (folder, filename, size, then one
            // object with a bndbox per product) to a file named like the image with .jpg replaced
            // by .xml.
            try {
                XmlSerializer serializer = Xml.newSerializer();

                //保存到本地文件
                final String tagXmlFilen = imageFileName.replace(".jpg", ".xml");

                File file1 = new File(folderPath + "/" + tagXmlFilen);
                if (!file1.exists()) {
                    try {
                        file1.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                out = new FileOutputStream(file1);
                serializer.setOutput(out, "UTF-8");

                serializer.startTag(null, "annotation");

                serializer.startTag(null, "folder");
                serializer.text("JPEGImages");
                serializer.endTag(null, "folder");

                serializer.startTag(null, "filename");
                serializer.text(file.getName());
                serializer.endTag(null, "filename");

                // Width and height come from aiLabelData rather than from the bitmap file; depth 3
                // is written for every image.
                serializer.startTag(null, "size");
                serializer.startTag(null, "width");
                serializer.text(aiLabelData.getWidth() + "");
                serializer.endTag(null, "width");
                serializer.startTag(null, "height");
                serializer.text(aiLabelData.getHeight() + "");
                serializer.endTag(null, "height");
                serializer.startTag(null, "depth");
                serializer.text("3");
                serializer.endTag(null, "depth");
                serializer.endTag(null, "size");

                serializer.startTag(null, "segmented");
                serializer.text("0");
                serializer.endTag(null, "segmented");

                for (AiLabelProduct aiLabelProduct : aiLabelProducts) {
                    serializer.startTag(null, "object");

                    serializer.startTag(null, "barcode");
                    serializer.text(aiLabelProduct.getBarcode());
                    serializer.endTag(null, "barcode");

                    serializer.startTag(null, "name");
                    serializer.text(aiLabelProduct.getName());
                    serializer.endTag(null, "name");
                    serializer.startTag(null, "pose");
                    serializer.text("Unspecified");
                    serializer.endTag(null, "pose");
                    serializer.startTag(null, "truncated");
                    serializer.text("0");
                    serializer.endTag(null, "truncated");
                    serializer.startTag(null, "difficult");
                    serializer.text("0");
                    serializer.endTag(null, "difficult");
                    serializer.startTag(null, "bndbox");
                    // Box corners are written exactly as AiLabelProduct holds them.
                    serializer.startTag(null, "xmin");
                    serializer.text(aiLabelProduct.getXmin() + "");
                    serializer.endTag(null, "xmin");
                    serializer.startTag(null, "ymin");
                    serializer.text(aiLabelProduct.getYmin() + "");
                    serializer.endTag(null, "ymin");
                    serializer.startTag(null, "xmax");
                    serializer.text(aiLabelProduct.getXmax() + "");
                    serializer.endTag(null, "xmax");
                    serializer.startTag(null, "ymax");
                    serializer.text(aiLabelProduct.getYmax() + "");
                    serializer.endTag(null, "ymax");
                    serializer.endTag(null, "bndbox");
                    serializer.endTag(null, "object");
                }

                serializer.endTag(null, "annotation");
                serializer.endDocument();

                //上传到服务器
                showLoading(getString(R.string.ailabel_uploading));
                String tagUpYunPath;//上传到服务器路径
                // New collections are filed under today's date; other collections use the yyyyMMdd
                // taken from the file name, so showImage must have run for this file.
                if (isNewCollect) {
                    tagUpYunPath = "/images/newCollect/" + GlobalState.valririoAccount.getAccount().toLowerCase()
                            + "/" + DateUtils.getTodayCompact() + "/" + tagXmlFilen;
                    ProductImageUploader.resumeUpload(folderPath + "/" + tagXmlFilen, tagUpYunPath, new UpCompleteListener() {
                        @Override
                        public void onComplete(boolean b, String s) {
                            // When the callback arrives after the fragment has left its activity,
                            // nothing happens. Otherwise, only a successful XML upload finishes
                            // the image; a failure shows a toast and leaves the image in place so
                            // the user can try again.
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            if (b) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(getString(R.string.ailabel_success));
                                        hideLoading();
                                        finishLabel(file, false);
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(getString(R.string.ailabel_error));
                                        hideLoading();
                                    }
                                });
                            }
                        }
                    });
                    //再把原图也上传
                    String path2 = "/images/newCollect/" + GlobalState.valririoAccount.getAccount().toLowerCase()
                            + "/" + DateUtils.getTodayCompact() + "/" + imageFileName;
                    // For new collections the original image is uploaded as well, and its result
                    // is ignored.
                    ProductImageUploader.resumeUpload(folderPath + "/" + imageFileName, path2, new UpCompleteListener() {
                        @Override
                        public void onComplete(boolean b, String s) {

                        }
                    });
                } else {
                    tagUpYunPath = "/images/collect/" + GlobalState.valririoAccount.getAccount().toLowerCase()
                            + "/" + dateTimeStr + "/" + tagXmlFilen;
                    ProductImageUploader.resumeUpload(folderPath + "/" + tagXmlFilen, tagUpYunPath, new UpCompleteListener() {
                        @Override
                        public void onComplete(boolean b, String s) {
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            if (b) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(getString(R.string.ailabel_success));
                                        hideLoading();
                                        finishLabel(file, false);
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(getString(R.string.ailabel_error));
                                        hideLoading();
                                    }
                                });
                            }
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Ends work on file whether it was saved, skipped or deleted: clears the boxes and all drag
     * view children, marks new-collection records and writes a discard marker for skipped images
     * from other collections. It then deletes the image, removes it from imageFiles, counts it
     * done and reloads the folder.
     */
    private void finishLabel(File file, boolean skip) {
        List<ResizableDragView> moveLayoutList = aiDragview.getMoveLayoutList();
        if (ListUtil.isNotEmpty(moveLayoutList)) {
            moveLayoutList.clear();
        }
        aiDragview.removeAllViews();

        if (isNewCollect) {//新采集时更新记录
            AiImageLogDao.getInstance().markLabeled(file.getName());
        }

        //跳过标注，生成discard标记文件并上传
        if (skip && isNewCollect == false) {
            final String tagXmlFilen = file.getName().replace(".jpg", ".discard");

            final String localPath = folderPath + File.separator + tagXmlFilen;
            File file1 = new File(localPath);
            // The marker is created and uploaded only if it does not already exist, so a repeated
            // skip of the same name uploads nothing new.
            if (!file1.exists()) {
                try {
                    file1.createNewFile();
                    // Mode "rwd" writes content to the device synchronously. The seek to the
                    // file's length appends, and the length is 0 for the new file, so it holds
                    // just the current epoch milliseconds.
                    RandomAccessFile accessFile = new RandomAccessFile(file1, "rwd");
                    accessFile.seek(file1.length());
                    long timeStamp = System.currentTimeMillis();
                    accessFile.write((timeStamp + "").getBytes());
                    accessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                final String savePath = "/images/collect/" + GlobalState.valririoAccount.getAccount().toLowerCase()
                        + "/" + dateTimeStr + "/" + tagXmlFilen;
                LogUtil2.printLong("localPath=" + localPath + ".....savePath=" + savePath);
                ProductImageUploader.resumeUpload(localPath, savePath, new UpCompleteListener() {
                    @Override
                    public void onComplete(boolean b, String s) {
                        LogUtil2.printLong("discard文件上传。。。" + b);
                    }
                });
            }
        }

        // The image is deleted before the reload so the fresh listing no longer includes it.
        if (file.isFile() && file.exists()) {//删掉原图片再重新加载
            file.delete();
        }

        imageFiles.remove(file);//标注完成移除
        doneCount += 1;
        loadImages();//重新加载
    }

    //添加标注的商品列表
    private void showProductPop(View rootView) {
        LogUtil2.printLong("showSubcategoryPop rootView = " + rootView);
        int[] rootViewXY = new int[2];
        rootView.getLocationOnScreen(rootViewXY);
        LogUtil2.printLong("rootViewXY = " + rootViewXY[0] + ", " + rootViewXY[1]);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.ai_product_pop, null);
        popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        ListView productLv = (ListView) popView.findViewById(R.id.product_lv);
        productLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                popupWindow.dismiss();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        aiDragview.addProductLayout(bottomRl, sdkProducts.get(position), 0,
                                400, itemWidth, 400 + itemWidth, false, true);
                    }
                });
            }
        });

        // -2 is the platform's WRAP_CONTENT value, so the list is as wide as its content.
        int listWidth = -2;
        labelNameAdapter = new LabelNameAdapter(getActivity(), sdkProducts);
        productLv.setAdapter(labelNameAdapter);
        int listHeight = 0;
        int devider = 1;
        // Each row is ai_plu_height plus a 1 px divider, and at most 8 rows are shown. For
        // example, with 50 px rows, 3 products give (int)(51*3 + 1.5) = 154 and 10 products give
        // 409.
        int height = getDimen(R.dimen.ai_plu_height) + devider;
        if (sdkProducts.size() > 8) {
            listHeight = (int) (height * 8 + (devider * 1.5));
        } else {
            listHeight = (int) (height * sdkProducts.size() + (devider * 1.5));
        }
        popupWindow = new PopupWindow(popView, listWidth, listHeight);
        popupWindow.setBackgroundDrawable(new ColorDrawable(ViewUtils.getColor(R.color.transparent)));//必须有一个传递进去
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        int left = popupWindow.getContentView().getMeasuredWidth();//宽
        int leftBg = addIv.getWidth();//背景宽
        // Centers the popup on addIv by half the width difference, e.g. content 300 px and icon 60
        // px give -120.
        int offsetX = (leftBg - left) / 2;
        int height1 = popupWindow.getContentView().getMeasuredHeight();//高
        int height2 = addIv.getHeight();//高
        int offsetY = -(height1 + listHeight + height2);//Popupwindow的位置默认是在rootV的的正下方
        // Anchoring below addIv with the negative offsetY lifts the popup above the icon by its
        // content height, list height and icon height.
        PopupWindowCompat.showAsDropDown(popupWindow, addIv, offsetX, offsetY, Gravity.START);
    }

}

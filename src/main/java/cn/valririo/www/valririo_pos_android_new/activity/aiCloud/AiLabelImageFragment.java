/*
 * Walks the user through labeling saved product photos one image at a time. A background thread
 * lists the JPEG files in the label directory, and the handler either shows the first file or,
 * when none remain, closes the screen with RESULT_OK. The photo's file name supplies the product
 * barcodes to place as draggable boxes and a date segment. Confirming writes the boxes into a
 * VOC-style XML annotation next to the image and uploads it, and a successful upload or a discard
 * deletes the image and rescans. Index 0 of imageFiles is always the image on screen.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.imageupload.ProductImageUploader;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.AiLabelData;
import cn.valririo.www.mo.AiLabelProduct;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.FileUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkProduct;

import com.upyun.library.listener.UpCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class AiLabelImageFragment extends BaseFragment {

    @Bind(R.id.close_iv)
    ImageView closeIv;
    @Bind(R.id.ai_dragview)
    AiDragView aiDragview;
    @Bind(R.id.ai_img_rl)
    RelativeLayout aiImgRl;
    @Bind(R.id.label_ok_ll)
    LinearLayout labelOkLl;
    @Bind(R.id.content_rl)
    LinearLayout contentRl;
    @Bind(R.id.name_ls)
    ListView nameLs;
    @Bind(R.id.label_tv)
    TextView labelTv;
    @Bind(R.id.throw_tv)
    TextView throwTv;
    /**
     * Recreated whenever a shown image has matching products, and kept between images so the
     * no-match branch can refresh it.
     */
    private LabelNameAdapter labelAdapter;

    /**
     * Products found in the database for the current image's barcodes. The same list instance is
     * cleared and refilled by each showImage call.
     */
    private List<SdkProduct> sdkProducts;
    /**
     * Replaced as a whole by the loader thread and read on the handler's thread once message 111
     * arrives. Element 0 is the image being labeled.
     */
    private List<File> imageFiles = new ArrayList<>();
    private String[] barcodes;
    /**
     * First eight characters of the last underscore segment of the image name. It becomes a folder
     * level in the upload path.
     */
    private String dateTime;

    public AiLabelImageFragment() {
        animType = 4;
        sdkProducts = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ai_label_image, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();
        // Shows a count of 0 until the loader reports how many images remain.
        labelTv.setText(getString(R.string.ailabel_notice2, "0"));
        // Runs after binding so the handler has labelTv and aiDragview to update.
        loadImages();
        return rootView;
    }

    /**
     * Shows the loading indicator, then lists the files on a new thread so disk access stays off
     * the calling thread. It reports back through message 111 (files found) or 222 (none). It runs
     * on first display and after every deletion, so the list is always rescanned rather than
     * reused.
     */
    private void loadImages() {
        showDefaultLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                imageFiles = FileUtils.listJpgFiles(ProductImageUploader.labelDir);
                if (ListUtil.isNotEmpty(imageFiles)) {
                    handler.sendEmptyMessage(111);
                } else {
                    handler.sendEmptyMessage(222);
                }
            }
        }).start();
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops the result if the fragment lost its activity or its views were unbound while
            // the scan ran, because both branches use them.
            if (getActivity() == null || labelTv == null) {
                return;
            }
            hideLoading();
            if (msg.what == 111) {
                // With five files left, for example, the notice shows 5.
                labelTv.setText(getString(R.string.ailabel_notice2, imageFiles.size() + ""));
                File imgFile = imageFiles.get(0);
                showImage(imgFile);
            } else if (msg.what == 222) {
                // No images left means labeling is finished. The screen reports RESULT_OK and
                // closes itself.
                showToast(getString(R.string.ailabel_label_ok));
                deliverResult(Activity.RESULT_OK, null);
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * Parses the file name, looks up products, sets the photo as the drag view's background and
     * lays out one box per product found. For "111_222_98765432xyz.jpg" the split gives three
     * segments: barcodes 111 and 222 are looked up, and dateTime becomes "98765432".
     */
    private void showImage(File imgFile) {
        if (imgFile != null && imgFile.exists()) {
            // Per-image state is reset first, so an early return keeps nothing from the previous
            // image.
            barcodes = null;
            dateTime = "";
            sdkProducts.clear();
            // Name parts before the last one are barcodes, the last one starts with the date
            String[] dateStr = imgFile.getName().split("_");
            if (dateStr[0] != null && dateStr[0].length() > 0) {
                barcodes = dateStr[0].split("_");
                LogUtil2.printLong("AiLabelImageFragment.....barcodeArr.length = " + barcodes.length);
            }
            int length = dateStr.length;
            // A name with no underscore gives one segment, so the method returns before any
            // lookup, background or box is set.
            if (length <= 1) {
                return;
            }
            int endIndex = length - 1;
            // Every segment but the last is treated as a barcode. Barcodes not in the product
            // table are skipped, so sdkProducts can be shorter than the number of segments.
            for (int i = 0; i < endIndex; i++) {
                SdkProduct sdkProduct = ProductDao.getInstance().queryOneProduct("barcode=?", new String[]{dateStr[i]});
                if (sdkProduct != null) {
                    sdkProducts.add(sdkProduct);
                }
            }
            dateTime = dateStr[endIndex];
            // A last segment of eight characters or fewer is kept whole. For example "12.jpg"
            // stays "12.jpg", extension included.
            if (dateTime.length() > 8) {
                dateTime = dateTime.substring(0, 8);
            }
            LogUtil2.printLong("AiLabelImageFragment.....dateTimeStr = " + dateTime);

            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            aiDragview.setBackground(new BitmapDrawable(getResources(), bitmap));
            if (ListUtil.isNotEmpty(sdkProducts)) {
                for (int i = 0; i < sdkProducts.size(); i++) {
                    // Places boxes 250 units square side by side along the top edge. Product i
                    // spans x from i*250 to i*250+250, so the third product (i=2) covers 500 to
                    // 750, with y from 0 to 250.
                    aiDragview.addProductLayout(null, sdkProducts.get(i), i * 250, 0, i * 250 + 250, 250, false, false);
                }
                labelAdapter = new LabelNameAdapter(getActivity(), sdkProducts);
                nameLs.setAdapter(labelAdapter);
                // Tapping a name adds another box for that product at the fixed spot
                // (0,400)-(250,650), so one product can be boxed more than once.
                nameLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        aiDragview.addProductLayout(null, sdkProducts.get(position), 0, 400, 250, 650, false, false);
                    }
                });
            } else if (labelAdapter != null) {
                // With no matching products, the adapter left from an earlier image is refreshed
                // after sdkProducts has been cleared.
                labelAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, which the handler and the upload callback test before
        // doing any UI work.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.close_iv, R.id.label_ok_ll, R.id.throw_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.close_iv:
                // Closing reports RESULT_OK, the same result as finishing all images.
                deliverResult(Activity.RESULT_OK, null);
                getActivity().onBackPressed();
                break;
            case R.id.label_ok_ll:
                // A rapid repeat tap is ignored so the same annotation is not written and uploaded
                // twice.
                if (KeyboardUtil.isFastDoubleClick()) {
                    return;
                }
                List<ResizableDragView> moveLayoutList = aiDragview.getMoveLayoutList();
                if (moveLayoutList != null) {
                    // Every box must have isUp set before anything is written. The first box
                    // without it stops the upload and shows a prompt.
                    for (ResizableDragView r : moveLayoutList) {
                        if (!r.isUp) {
                            showToast(getString(R.string.ailabel_first_pls));
                            return;
                        }
                    }
                }
                // If the drag view returns null label data, uploadLabel does nothing.
                AiLabelData labelData = aiDragview.getAiLabelData();
                uploadLabel(labelData);
                break;
            case R.id.throw_tv:
                if (KeyboardUtil.isFastDoubleClick()) {
                    return;
                }
                // Discarding deletes the current image without writing an annotation, and the
                // rescan then brings up the next one.
                File imgFile = imageFiles.get(0);
                deleteImage(imgFile);
                break;
        }
    }

    private void uploadLabel(AiLabelData labelData) {
        // Called only from the confirm button. file is captured here because imageFiles may be
        // replaced by the time the upload callback runs.
        if (labelData != null) {
            final File file = imageFiles.get(0);
            final String imageName = file.getName();
            List<AiLabelProduct> aiLabelProducts = labelData.getAiLabelProducts();
            // With no boxes, a dialog offers a retry (which closes with no action) or deletion of
            // the image through its cancel button.
            if (ListUtil.isEmpty(aiLabelProducts)) {
                WarningDialogFragment warningDialogFragment = WarningDialogFragment.ofMessageRes(R.string.ailabel_nothing);
                warningDialogFragment.setSingleButton(false);
                warningDialogFragment.setOkText(getString(R.string.ailabel_again));
                warningDialogFragment.setClosable(false);
                warningDialogFragment.setCancelMode(false);
                warningDialogFragment.setCancelText(getString(R.string.ailabel_delete));
                warningDialogFragment.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onConfirmCancel() {
                        deleteImage(file);
                    }

                    @Override
                    public void onSkipCancel() {
                    }

                    @Override
                    public void onResult(Intent data) {
                    }
                });
                warningDialogFragment.showInFragment(this);
                return;
            }

            OutputStream outputStream = null;
            try {
                XmlSerializer serializer = Xml.newSerializer();
                // The annotation takes the image's name with ".jpg" swapped for ".xml", for
                // example "111_222_98765432xyz.xml". replace swaps every occurrence, not just the
                // extension.
                final String xmlName = imageName.replace(".jpg", ".xml");

                File path = new File(ProductImageUploader.labelDir + "/" + xmlName);
                // A createNewFile failure is only logged. The FileOutputStream below creates or
                // truncates the file itself, and if it cannot open the file the outer catch
                // handles it.
                if (!path.exists()) {
                    try {
                        path.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                outputStream = new FileOutputStream(path);
                serializer.setOutput(outputStream, "UTF-8");

                serializer.startTag(null, "annotation");
                serializer.startTag(null, "folder");
                serializer.text("JPEGImages");
                serializer.endTag(null, "folder");

                serializer.startTag(null, "filename");
                serializer.text(file.getName());
                serializer.endTag(null, "filename");

                serializer.startTag(null, "size");

                serializer.startTag(null, "width");
                serializer.text(labelData.getWidth() + "");
                serializer.endTag(null, "width");

                serializer.startTag(null, "height");
                serializer.text(labelData.getHeight() + "");
                serializer.endTag(null, "height");

                serializer.startTag(null, "depth");
                serializer.text("3");
                serializer.endTag(null, "depth");

                serializer.endTag(null, "size");

                serializer.startTag(null, "segmented");
                serializer.text("0");
                serializer.endTag(null, "segmented");

                // Writes one object element per box, with the product's barcode and name and the
                // box bounds taken from labelData.
                for (AiLabelProduct product : aiLabelProducts) {
                    serializer.startTag(null, "object");

                    serializer.startTag(null, "barcode");
                    serializer.text(product.getBarcode());
                    serializer.endTag(null, "barcode");

                    serializer.startTag(null, "name");
                    serializer.text(product.getName());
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
                    serializer.startTag(null, "xmin");
                    serializer.text(product.getXmin() + "");
                    serializer.endTag(null, "xmin");

                    serializer.startTag(null, "ymin");
                    serializer.text(product.getYmin() + "");
                    serializer.endTag(null, "ymin");

                    serializer.startTag(null, "xmax");
                    serializer.text(product.getXmax() + "");
                    serializer.endTag(null, "xmax");

                    serializer.startTag(null, "ymax");
                    serializer.text(product.getYmax() + "");
                    serializer.endTag(null, "ymax");
                    serializer.endTag(null, "bndbox");

                    serializer.endTag(null, "object");
                }
                serializer.endTag(null, "annotation");
                // endDocument closes any open tags and flushes the output before the file path is
                // handed to the uploader.
                serializer.endDocument();

                showLoading(getString(R.string.ailabel_uploading));
                // The remote path is built from the lowercased account, dateTime and the XML name.
                // For account "ShopA" it becomes
                // /images/collect/shopa/98765432/111_222_98765432xyz.xml.
                String fileNameOnUpyun = "/images/collect/" + GlobalState.valririoAccount.getAccount().toLowerCase() + "/" + dateTime + "/" + xmlName;
                // The callback first checks activity and aiDragview because the user may have left
                // the screen. Its UI work is posted with runOnUiThread so it runs on the main
                // thread whichever thread delivers the result.
                ProductImageUploader.resumeUpload(ProductImageUploader.labelDir + "/" + xmlName, fileNameOnUpyun, new UpCompleteListener() {
                    @Override
                    public void onComplete(boolean isSuccess, String result) {
                        final Activity activity = getActivity();
                        if (activity == null || aiDragview == null) {
                            return;
                        }
                        if (isSuccess) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(getString(R.string.ailabel_success));
                                    hideLoading();
                                    // Only a successful upload deletes the image and moves on. On
                                    // failure the image and its boxes stay on screen so the user
                                    // can confirm again.
                                    deleteImage(file);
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
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed on every path once the upload has been started or the
                // writing has failed.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Clears the boxes, deletes the file, drops it from imageFiles and rescans. It serves discard,
     * the empty-label dialog and a successful upload.
     */
    private void deleteImage(File imgFile) {
        List<ResizableDragView> moveLayoutList = aiDragview.getMoveLayoutList();
        // removeAllViews runs only when there were boxes. Otherwise the drag view keeps whatever
        // children it has, and its background is replaced by the next showImage.
        if (ListUtil.isNotEmpty(moveLayoutList)) {
            moveLayoutList.clear();
            aiDragview.removeAllViews();
        }
        if (imgFile.isFile() && imgFile.exists()) {
            imgFile.delete();
        }
        // Until the rescan replaces the list, this keeps index 0 from pointing at the deleted
        // file.
        imageFiles.remove(imgFile);

        // The rescan either shows the next image or, if the directory is now empty, finishes the
        // screen.
        loadImages();
    }
}

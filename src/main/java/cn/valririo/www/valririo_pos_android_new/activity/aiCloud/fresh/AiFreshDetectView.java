/*
 * Shows products recognized from USB camera frames in a grid. attach binds the views, subscribes
 * to the event bus and starts the camera. A refresh click or an empty capture calls recheckCamera,
 * which throttles and then asks the camera controller for a picture. Each captured bitmap is
 * JPEG-encoded and sent to the USB compute stick through UsbHostManager. The recognize listener
 * keeps results of at least 50% confidence that match an enabled product barcode and shows them in
 * the grid and the products callback. The connection callback installs the recognize and model
 * listeners once connected, and the model listener offers downloads and pushes model files to the
 * stick.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud.fresh;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.config.AppSettings;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.mo.AiModelFile;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.AiCameraErrorRestartActivity;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.CaptureCallbacks;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.usbHost.AiResultParser;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.usbHost.ModelDownloadDialog;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.usbHost.UsbHostManager;
import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.AiResult;
import cn.valririo.www.vo.SdkProduct;

import com.squareup.otto.Subscribe;
import com.serenegiant.usb.widget.UVCCameraTextureView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.DownloadEvent;

public class AiFreshDetectView extends RelativeLayout {

    /**
     * Filled by the generated binder during attach. The camera controller renders into this view,
     * and clearAll sets it to null.
     */
    @Bind(R.id.camera_view)
    UVCCameraTextureView cameraView;
    /**
     * Receives a new FreshProductAdapter each time recognition results arrive.
     */
    @Bind(R.id.fresh_gridview)
    GridView gridView;

    /**
     * Set in attach and used for UI-thread hops, dialogs and starting activities, so the methods
     * below expect attach to have run first.
     */
    private MainActivity activity;
    private ProductsCallback productsCallback;

    /**
     * Null before the first restart and after stopPreview, a failed recheck or clearAll;
     * restartCamera builds a replacement.
     */
    private UsbCameraController cameraController;
    /**
     * Last recognized list, written only on the UI thread inside the recognize listener.
     */
    private List<SdkProduct> sdkProducts;

    /**
     * The constructors do no binding; views and collaborators come from attach.
     */
    public AiFreshDetectView(Context context) {
        super(context);
    }

    public AiFreshDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AiFreshDetectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Views are looked up in the given view but assigned to this instance. activity is stored
     * before restartCamera because the new camera controller is built with it, and
     * productsCallback must be set before results arrive.
     */
    public void attach(MainActivity activity, AiFreshDetectView view, ProductsCallback productsCallback) {
        ButterKnife.bind(this, view);
        // Registration lets onDeviceChange receive DeviceEvent posts; clearAll unregisters.
        BusProvider.getInstance().register(this);
        this.activity = activity;
        this.productsCallback = productsCallback;
        restartCamera();
        registerUsbListener();
    }

    /**
     * Only events whose device code is 7 are handled. Types 1 and 4 reinstall the USB connection
     * callback, type 3 clears the manager's downloading flag, and other types are ignored.
     */
    @Subscribe
    public void onDeviceChange(DeviceEvent deviceEvent) {
        LogUtil2.printLong("onDeviceChange event = " + deviceEvent);
        if (deviceEvent.getDevice() == 7) {
            if (deviceEvent.getType() == 1) {
                registerUsbListener();
            } else if (deviceEvent.getType() == 4) {
                registerUsbListener();
            } else if (deviceEvent.getType() == 3) {
                UsbHostManager.getInstance().setDownloading(false);
            }
        }
    }

    /**
     * Installs the same usbStateListener field each time. It is called from attach, from device
     * events, and whenever a frame is captured while the stick is not connected.
     */
    private void registerUsbListener() {
        UsbHostManager.getInstance().setConnectionCallback(usbStateListener);
    }

    @OnClick({R.id.ai_refresh})
    public void onViewClicked(View view) {
        // Only the refresh id leads anywhere, so any other view routed here does nothing.
        final int i = view.getId();
        if (i == R.id.ai_refresh) {
            recheckCamera();
        }
    }

    public void restartCamera() {
        // Nothing happens unless AppSettings.enableKitchenCopy is set.
        if (AppSettings.enableKitchenCopy) {
            // A controller that still has a recent frame is kept, so repeated calls through
            // startPreview leave a working camera running.
            if (cameraController != null && cameraController.hasRecentFrame()) {
                return;
            }

            LogUtil2.printLong("Aicloud.......restartAiCloudCamera--->true");
            // The previous controller is detached before a new one is created on the same
            // cameraView.
            if (cameraController != null) {
                cameraController.detach();
            }
            cameraController = new UsbCameraController(activity, cameraView);
            cameraController.attach();
            // Preview starts 500 ms after attach. The null check covers a stopPreview or failed
            // recheck that cleared the controller within that window.
            cameraView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cameraController != null) {
                        cameraController.startPreview();
                    }
                }
            }, 500);
            // The listener is set after the delayed preview is scheduled but before that preview
            // runs.
            cameraController.setResultListener(new CaptureCallbacks.CaptureListener() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    // Frames go to the stick only while the USB link is up, and the answer comes
                    // back through recognizeListener.
                    if (UsbHostManager.getInstance().isConnected()) {
                        try {
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            // Encoded as JPEG at quality 90; the resulting bytes are what the
                            // TYPE_IMAGE message carries.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                            UsbHostManager.getInstance().send(UsbHostManager.TYPE_IMAGE, outputStream.toByteArray());
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        //未与计算棒建立usb连接。
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                registerUsbListener();
                            }
                        });
                    }
                }

                @Override
                public void onCaptureEmpty() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recheckCamera();
                        }
                    });
                }
            });
        }
    }


    /**
     * Parsing and the database lookups run on whichever thread delivers the result. sdkProducts,
     * the grid adapter and the callback are then updated together on the UI thread. An empty parse
     * result gives an empty list, which clears the grid.
     */
    UsbHostManager.RecognizeListener recognizeListener = new UsbHostManager.RecognizeListener() {
        @Override
        public void onResult(List<byte[]> bufferList) {
            List<AiResult> aiResultList = AiResultParser.parse(bufferList);

            final List<SdkProduct> products = toSdkProducts(aiResultList);
            LogUtil2.printLong("dev---->推荐个数： " + products.size());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sdkProducts = products;
                    FreshProductAdapter productAdapter = new FreshProductAdapter(activity, products);
                    gridView.setAdapter(productAdapter);
                    if (productsCallback != null) {
                        productsCallback.onProductsChanged(products);
                    }
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showShortToastText(message);
                }
            });
        }
    };
    /**
     * Non-null while the missing-stick warning is open, which keeps a second warning from stacking
     * on top.
     */
    WarningDialogFragment hintDialog;

    /**
     * Permission plus connection installs the model and recognize listeners. A lost connection
     * shows the warning once, and a connection without permission does nothing.
     */
    UsbHostManager.UsbConnectionCallback usbStateListener = new UsbHostManager.UsbConnectionCallback() {
        @Override
        public void onConnectionChanged(boolean permissionGranted, boolean connected) {
            if (permissionGranted && connected) {
                UsbHostManager.getInstance().setModelListener(modelListener);
                UsbHostManager.getInstance().setRecognizeListener(recognizeListener);
            } else if (!connected && hintDialog == null) {
                hintDialog = WarningDialogFragment.ofMessage("请检查先插入usb计算棒，否则无法使用识别");
                hintDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    // Every way the dialog closes clears hintDialog, so a later disconnect can
                    // show the warning again.
                    @Override
                    public void onConfirmCancel() {
                        hintDialog = null;
                    }

                    @Override
                    public void onResult(Intent data) {
                        hintDialog = null;
                    }

                    @Override
                    public void onSkipCancel() {
                        hintDialog = null;
                    }
                });
                hintDialog.showInActivity(activity);
            }
        }
    };

    /**
     * All of the work, including reading local model files for sending, runs on the UI thread.
     */
    UsbHostManager.ModelListener modelListener = new UsbHostManager.ModelListener() {
        @Override
        public void onModelFiles(final List<AiModelFile> list) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    File pbtxtFile = new File(PathConfig.AI_MODEL_DIR + "label_rknn.pbtxt");
                    File rknnFile = new File(PathConfig.AI_MODEL_DIR + "frozen_inference_graph.rknn");
                    LogUtil2.printLong("dddddd  pbtxtFile = " + pbtxtFile.lastModified());
                    LogUtil2.printLong("dddddd  rnkkFile = " + rknnFile.lastModified());
                    // isLatest sets the dialog's mode and decides whether local files are pushed
                    // at once. Example: both local files exist and the list has no
                    // pspl_libusb.zip, so isLatest is false, the dialog opens, and the existing
                    // label and rknn files are sent right away. If either file is missing,
                    // isLatest stays true and nothing is sent here.
                    boolean isLatest = true;
                    if (rknnFile.exists() && pbtxtFile.exists()) {
                        isLatest = false;
                        for (AiModelFile aiModelFile : list) {
                            if ("pspl_libusb.zip".equals(aiModelFile.getFileName())) {
                                isLatest = true;
                            }
                        }
                        LogUtil2.printLong("dev---->本地有存在无需下载");
                    }

                    ModelDownloadDialog dialog = new ModelDownloadDialog(activity, list, isLatest, R.style.TransParentDialogStyle, new ModelDownloadDialog.DownloadCallback() {
                        @Override
                        public void onAllDownloaded(List<AiModelFile> fileList) {
                            // If frozen_inference_graph.rknn was among the downloads, the label
                            // and rknn files are sent together. Otherwise a downloaded
                            // pspl_libusb.zip is sent as the library file, and with neither
                            // nothing is sent.
                            boolean hasLabel = false;
                            boolean hasLib = false;
                            for (AiModelFile aiModelFile : fileList) {
                                if ("frozen_inference_graph.rknn".equals(aiModelFile.getFileName())) {
                                    hasLabel = true;
                                }
                                if ("pspl_libusb.zip".equals(aiModelFile.getFileName())) {
                                    hasLib = true;
                                }
                            }
                            if (hasLabel) {
                                File pbtxtFile = new File(PathConfig.AI_MODEL_DIR + "label_rknn.pbtxt");
                                File rknnFile = new File(PathConfig.AI_MODEL_DIR + "frozen_inference_graph.rknn");
                                LogUtil2.printLong("dev---->pbtxtFile.lastModified = " + new Date(pbtxtFile.lastModified()));
                                LogUtil2.printLong("dev---->rknnFile.lastModified = " + new Date(rknnFile.lastModified()));
                                // A progress event with zero counts is posted before the transfer
                                // starts.
                                BusProvider.getInstance().post(new DownloadEvent("准备传输数据给计算棒...", 0, 0));
                                UsbHostManager.getInstance().sendModelFiles(UsbHostManager.readFile(pbtxtFile), UsbHostManager.readFile(rknnFile));
                            } else if (hasLib) {
                                File libZip = new File(PathConfig.AI_MODEL_DIR + "pspl_libusb.zip");
                                UsbHostManager.getInstance().sendLibFile(UsbHostManager.readFile(libZip));
                            }
                        }

                        @Override
                        public void onSuccess(final String msg) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A missing or invalid message falls back to a default success
                                    // text.
                                    WarningDialogFragment.ofMessage(StringUtils.isValidString(msg) ? msg : "模型更新成功").showInActivity(activity);
                                }
                            });
                        }

                        @Override
                        public void onFailure(final String msg) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WarningDialogFragment.ofMessage("更新失败：" + msg).showInActivity(activity);
                                }
                            });
                        }
                    });
                    dialog.show();

                    if (!isLatest) {
                        BusProvider.getInstance().post(new DownloadEvent("准备传输数据给计算棒...", 0, 0));
                        UsbHostManager.getInstance().sendModelFiles(UsbHostManager.readFile(pbtxtFile), UsbHostManager.readFile(rknnFile));
                    }
                }
            });
        }
    };

    /**
     * Goes through restartCamera, so a controller that still has a recent frame keeps running.
     */
    public void startPreview() {
        restartCamera();
    }

    /**
     * Detaches before stopping the preview and then drops the controller, so the next
     * restartCamera builds a fresh one.
     */
    public void stopPreview() {
        if (cameraController != null) {
            cameraController.detach();
            cameraController.stopPreview();
        }
        cameraController = null;
    }


    /**
     * Each result's category is used as a barcode, and its confidence is scaled to a percentage
     * and kept at 50 or more. Example: 0.62 becomes 62 and is looked up, while 0.495 becomes 49.5
     * and is skipped. A kept barcode with no enabled product is dropped, and a repeated category
     * is looked up once per occurrence.
     */
    private List<SdkProduct> toSdkProducts(List<AiResult> resultList) {
        List<SdkProduct> sdkProductList = new ArrayList<>();
        if (ListUtil.isNotEmpty(resultList)) {
            SdkProduct sdkProduct;
            String productBarcode;
            for (AiResult aiResult : resultList) {
                productBarcode = aiResult.getCategory();
                float thresholdValue = aiResult.getConfidence() * 100f;
                LogUtil2.printLong("aiDetect.....productUid=" + productBarcode + ".....thresholdValue=" + thresholdValue);
                if (thresholdValue >= 50f) {// 阈值
                    //查询产品
                    sdkProduct = ProductDao.getInstance()
                            .queryOneProduct("barcode=? AND enable=?", new String[]{productBarcode, "1"});
                    if (sdkProduct != null) {
                        sdkProductList.add(sdkProduct);
                    }
                }
            }
        }
        return sdkProductList;
    }

    /**
     * A throttled call returns without capturing. If there is no controller or the capture fails,
     * the controller is detached and dropped, so the next restart builds a new one, and the camera
     * error screen opens.
     */
    public void recheckCamera() {
        if (isTooFrequent()) {
            LogUtil2.printLong("dev---->频繁识别");
            return;
        }
        // A null controller counts as a failure without calling capturePicture.
        boolean isSuccess = cameraController != null && cameraController.capturePicture();
        if (!isSuccess) {
            if (cameraController != null) {
                cameraController.detach();
            }
            cameraController = null;
            Intent intent = new Intent(activity, AiCameraErrorRestartActivity.class);
            activity.startActivity(intent);
        }
    }

    public void clearAll() {
        // Controller teardown runs on a new thread. Bus unregistration, clearing cameraView and
        // releasing the USB manager happen at once on the caller's thread, so the teardown may
        // still be running when this returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (cameraController != null) {
                    cameraController.detach();
                    cameraController.stopPreview();
                    cameraController = null;
                }
            }
        }).start();
        BusProvider.getInstance().unregister(this);
        cameraView = null;
        UsbHostManager.getInstance().release();
    }

    /**
     * Time of the last capture allowed through. It starts at 0, so the first call is never
     * throttled.
     */
    private long lastRecognizeTime = 0;
    public final int frequentIntervalMs = 800;//识别频率

    /**
     * Returns true only when the last allowed call was 1 to 799 ms ago, and a throttled call
     * leaves lastRecognizeTime unchanged. Example: allowed at 1000, a call at 1500 is throttled,
     * and a call at 1900 (diff 900) is allowed and becomes the new mark. A diff of 0 or less, as
     * after a clock set back, is allowed.
     */
    public boolean isTooFrequent() {
        long now = System.currentTimeMillis();
        long diff = now - lastRecognizeTime;
        if (0 < diff && diff < frequentIntervalMs) {
            return true;
        } else {
            lastRecognizeTime = now;
        }
        return false;
    }

    /**
     * Receives each new recognized product list on the UI thread.
     */
    public interface ProductsCallback {
        void onProductsChanged(List<SdkProduct> products);
    }
}

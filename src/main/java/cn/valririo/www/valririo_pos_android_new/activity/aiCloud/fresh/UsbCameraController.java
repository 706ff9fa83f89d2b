/*
 * Drives a USB (UVC) camera through the UVCCameraHelper singleton: it sets up the USB monitor and
 * a preview-frame listener, starts and stops the preview, and hands frames to a CaptureListener.
 * Preview frames arrive as byte arrays, are sampled at most every 150 ms, converted to a Bitmap
 * with RenderScript and compared by image hash with the previous sample, so a change followed by a
 * still picture can be reported. The helper's callbacks and the texture view's surface callbacks
 * keep the previewing and pendingPreview flags current, so a preview requested before the camera
 * is open is started later from onOpen. attach registers USB and resets flags; detach unregisters,
 * releases the helper and destroys the RenderScript objects. The camera's supported sizes choose a
 * resolution that overwrites the shared ProductImageUploader target size and is saved.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud.fresh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.view.Surface;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.imageupload.ProductImageUploader;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.CaptureCallbacks;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.CameraPreviewManager;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.ImageHash;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.serenegiant.usb.widget.UVCCameraTextureView;

import java.util.List;

/**
 * 目标是实现 拍照功能
 */
public class UsbCameraController implements CaptureCallbacks,
        AbstractUVCCameraHandler.CameraCallback,
        CameraViewInterface.Callback {
    public static final String TAG = CameraPreviewManager.class.getSimpleName();
    private Activity activity;
    private UVCCameraTextureView cameraView;
    private UVCCameraHelper mCameraHelper;
    /**
     * Set only by the onStartPreview and onStopPreview callbacks and cleared by attach, so it
     * reflects what the helper reported, not what was requested.
     */
    private boolean previewing;
    /**
     * Set when doStartPreview runs before the camera is open or before the view has a
     * SurfaceTexture; onOpen consumes it and stopPreview clears it.
     */
    private boolean pendingPreview;

    private CaptureCallbacks.CaptureListener resultListener;
    /**
     * Time in ms of the last sampled frame, not of every frame; it drives the 150 ms sampling gap
     * and the 800 ms freshness test in hasRecentFrame and capturePicture.
     */
    private long lastFrameTime = 0;

    /**
     * Armed when a sample differs from the previous one by a distance above 3, and disarmed when a
     * later sample comes within a distance below 3, which is when the settle is reported.
     */
    private boolean stableFlag = false;
    private RenderScript renderScript;
    private ScriptIntrinsicYuvToRGB yuvToRgbScript;
    private Type.Builder yuvTypeBuilder;
    private Allocation inputAllocation;
    private Type.Builder rgbaTypeBuilder;
    private Allocation outputAllocation;
    /**
     * Latest sampled frame; it is both the baseline for the next hash comparison and the image
     * that capturePicture delivers.
     */
    private Bitmap previewBitmap;

    @SuppressLint("NewApi")
    public UsbCameraController(Activity activity, UVCCameraTextureView cameraTextureView) {
        this.activity = activity;
        this.cameraView = cameraTextureView;
        cameraView.setCallback(this);
        mCameraHelper = UVCCameraHelper.getInstance();
        if (mCameraHelper != null && !mCameraHelper.isReleased()) {
            mCameraHelper.unregisterUSB();
            detach();
        }
        init();
        // The RenderScript context and the YUV-to-RGB script are created here, or again after
        // detach, and reused for every converted frame.
        renderScript = RenderScript.create(activity);
        yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
    }

    public void init() {
        LogUtil2.printLong("TakePhotoCallbackByUsb init()");
        mCameraHelper = UVCCameraHelper.getInstance();
        mCameraHelper.setDefaultFrameFormat(1);
        mCameraHelper.setCameraCallback(this);

        // The preview size is read from ProductImageUploader's static target size, which
        // selectResolution may overwrite once the camera reports its sizes.
        mCameraHelper.setProductPreview(ProductImageUploader.TARGET_WIDTH, ProductImageUploader.TARGET_HEIGHT);

        // connectListener is a field initializer, so it is already assigned by the time the
        // constructor calls init.
        mCameraHelper.initUSBMonitor(activity, cameraView, connectListener);

        mCameraHelper.setOnPreviewFrameListener(new AbstractUVCCameraHandler.OnPreViewResultListener() {
            @Override
            public void onPreviewResult(byte[] nv21Yuv) {
                if (System.currentTimeMillis() - lastFrameTime > 150) {//每隔150ms取一帧，与上一帧比较，判断画面是否稳定
                    lastFrameTime = System.currentTimeMillis();
                    if (previewBitmap != null) {
                        String oldVal = ImageHash.computeHash(previewBitmap);
                        // The old hash is taken before the bitmap is replaced, so each comparison
                        // is between two consecutive samples at least 150 ms apart.
                        previewBitmap = convertYuvToBitmap(nv21Yuv, ProductImageUploader.TARGET_WIDTH, ProductImageUploader.TARGET_HEIGHT);
                        String newImageVal = ImageHash.computeHash(previewBitmap);
                        int compare = ImageHash.hammingDistance(oldVal, newImageVal);
                        // Example: successive distances 8, 5 and 1 arm on 8, stay armed on 5, then
                        // report on 1 and disarm; a distance of exactly 3 neither arms nor
                        // reports.
                        if (compare > 3) {//汉明距离的值越大，说明两张图片的差别越大，从而两张图片相似度越低
                            stableFlag = true;
                        } else if (stableFlag && compare < 3) {
                            stableFlag = false;

                            // Reported once per change-then-settle cycle; setResultListener must
                            // have been called by now because the listener is used without a null
                            // check.
                            resultListener.onCaptureEmpty();
                            LogUtil2.printLong("dev---->画面相对稳定");
                        }
                    } else {
                        // The first sample only seeds the baseline, so no comparison happens until
                        // the second sample.
                        previewBitmap = convertYuvToBitmap(nv21Yuv, ProductImageUploader.TARGET_WIDTH, ProductImageUploader.TARGET_HEIGHT);
                    }
                }
            }
        });


    }

    public void startPreview() {
        LogUtil2.logError(TAG, "startPreview");
        // Does nothing when no helper exists.
        if (mCameraHelper != null) {
            doStartPreview();
        }
    }

    public void doStartPreview() {
        if (mCameraHelper == null) {
            init();
        }
        if (!previewing) {
            LogUtil2.printLong("cameraStartPreview mUVCCameraView = " + cameraView);

            // Starts only when the camera reports opened and the view has a SurfaceTexture;
            // previewing is not set here but later in onStartPreview.
            if (mCameraHelper.isCameraOpened() && cameraView != null && cameraView.getSurfaceTexture() != null) {
                mCameraHelper.startPreview(cameraView);
            } else {
                pendingPreview = true;
            }
        }
    }

    public boolean hasRecentFrame() {
        // While frames keep arriving a sample is taken at least every ~150 ms, so an 800 ms gap
        // means frames have stopped.
        return mCameraHelper != null && (System.currentTimeMillis() - lastFrameTime) <= 800;
    }

    public boolean capturePicture() {
        // Refuses when no frame was sampled in the last 800 ms.
        if (mCameraHelper == null || (System.currentTimeMillis() - lastFrameTime) > 800) {
            return false;
        }
        LogUtil2.logError(TAG, "getpicture");
        // Returns true even when no bitmap has been sampled yet, in which case the listener is not
        // called.
        if (previewBitmap != null) {
            resultListener.onBitmapReady(previewBitmap);
        }
        return true;
    }

    /**
     * 将YUV格式的byte[]转换为Bitmap
     */
    @SuppressLint("NewApi")
    public Bitmap convertYuvToBitmap(byte[] yuv, int width, int height) {
        // The allocations are built on the first call, sized from that frame's byte length and the
        // given width and height, and are reused while that size holds; a new size rebuilds them.
        // A new Bitmap is returned on each call.
        if (renderScript == null) {
            renderScript = RenderScript.create(activity);
            yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
        }
        if (yuvTypeBuilder == null || inputAllocation.getType().getX() != yuv.length
                || outputAllocation.getType().getX() != width || outputAllocation.getType().getY() != height) {
            destroyAllocations();
            // The input is a one-dimensional U8 buffer of the raw byte length; an NV21 frame of
            // 640x480 is 640*480*3/2 = 460800 bytes.
            yuvTypeBuilder = new Type.Builder(renderScript, Element.U8(renderScript))
                    .setX(yuv.length);
            inputAllocation = Allocation.createTyped(renderScript, yuvTypeBuilder.create(), Allocation.USAGE_SCRIPT);
            // The output is a two-dimensional RGBA_8888 allocation of width by height, matching
            // the ARGB_8888 Bitmap that copyTo fills.
            rgbaTypeBuilder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript))
                    .setX(width)
                    .setY(height);
            outputAllocation = Allocation.createTyped(renderScript, rgbaTypeBuilder.create(), Allocation.USAGE_SCRIPT);
        }

        // The frame must be copied in before setInput and forEach, since forEach converts whatever
        // inputAllocation holds at that moment.
        inputAllocation.copyFrom(yuv);

        yuvToRgbScript.setInput(inputAllocation);

        yuvToRgbScript.forEach(outputAllocation);

        Bitmap bmpout = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        outputAllocation.copyTo(bmpout);
        return bmpout;
    }

    /**
     * Nulling the builders matters: yuvTypeBuilder == null is the first test in
     * convertYuvToBitmap, so the next call rebuilds instead of reading the destroyed allocations.
     */
    private void destroyAllocations() {
        if (inputAllocation != null) {
            inputAllocation.destroy();
            inputAllocation = null;
        }
        if (outputAllocation != null) {
            outputAllocation.destroy();
            outputAllocation = null;
        }
        yuvTypeBuilder = null;
        rgbaTypeBuilder = null;
    }

    public void stopPreview() {
        LogUtil2.logError(TAG, "stopPreview");
        // Cleared even when not previewing, so a camera that opens later does not start the
        // preview from onOpen.
        pendingPreview = false;
        if (previewing) {
            // previewing itself is left as is here and is cleared only when the helper calls
            // onStopPreview.
            if (mCameraHelper.isCameraOpened()) {
                mCameraHelper.stopPreview();
            }
        }
    }

    public void attach() {
        LogUtil2.printLong("attach");
        previewing = false;
        // Resetting isRequest lets onAttachDev request permission again for a device attached
        // after this call.
        isRequest = false;
        if (mCameraHelper != null) {
            mCameraHelper.registerUSB();
        }
    }

    public void detach() {
        LogUtil2.printLong("detach");
        if (mCameraHelper != null) {
            mCameraHelper.unregisterUSB();
            mCameraHelper.release();
        }
        // After this, convertYuvToBitmap recreates the RenderScript context and script on demand,
        // because renderScript is null.
        destroyAllocations();
        if (yuvToRgbScript != null) {
            yuvToRgbScript.destroy();
            yuvToRgbScript = null;
        }
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    public void setResultListener(CaptureCallbacks.CaptureListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        LogUtil2.logError(TAG, "surfaceCreated");
        // Covers a camera that opened before the view's surface existed, when doStartPreview could
        // not start the preview yet.
        if (!previewing && mCameraHelper.isCameraOpened()) {
            doStartPreview();
        }
    }

    @Override
    public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {
        LogUtil2.logError(TAG, "onSurfaceChanged");

    }

    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        LogUtil2.printLong("surfaceDestroyed");
        if (previewing && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
        }
    }

    @Override
    public void onOpen() {
        LogUtil2.logError(TAG, "onOpen");
        // Starts a preview that was asked for before the camera had opened.
        if (pendingPreview) {
            pendingPreview = false;
            doStartPreview();
        }
    }

    @Override
    public void onClose() {
        LogUtil2.logError(TAG, "onClose");
    }

    @Override
    public void onStartPreview() {
        LogUtil2.logError(TAG, "onStartPreview");
        previewing = true;
    }

    @Override
    public void onStopPreview() {
        LogUtil2.logError(TAG, "onStopPreview");
        previewing = false;
    }

    @Override
    public void onStartRecording() {
        LogUtil2.logError(TAG, "onStartRecording");
    }

    @Override
    public void onStopRecording() {
        LogUtil2.logError(TAG, "onStopRecording");
    }

    @Override
    public void onError(Exception e) {
        LogUtil2.logError(TAG, "onError");
        LogUtil2.logError(TAG, e.toString());
        String err = e.toString();
        boolean isContains = StringUtils.isValidString(err);
        // A preview-size failure is replaced by a hint to change the camera; any other error text
        // is shown unchanged, prefixed, through a ToastEvent on the bus.
        if (isContains && err.contains("Failed to set preview size")) {
            err = "找不到合适摄像头分辨率，请更换摄像头";
        }
        ToastEvent toastEvent = new ToastEvent();
        toastEvent.setErrorMsg("摄像头连接错误:" + err);
        BusProvider.getInstance().post(toastEvent);
    }

    @Override
    public void onSupportedSize(List<Size> list) {
        selectResolution(list);
    }

    /**
     * isRequest limits permission requests to one per attach cycle, and detach closes the camera
     * only if a request was made in that cycle.
     */
    private UVCCameraHelper.OnMyDevConnectListener connectListener = new UVCCameraHelper.OnMyDevConnectListener() {
        @Override
        public void onAttachDev(UsbDevice device) {
            LogUtil2.printLong("onAttachDev");
            // An attach event is ignored when the helper sees no USB device.
            if (mCameraHelper == null || mCameraHelper.getUsbDeviceCount() == 0) {
                LogUtil2.printLong("check no usb camera");
                return;
            }
            // request open permission
            if (!isRequest) {
                isRequest = true;
                if (mCameraHelper != null) {
                    mCameraHelper.requestPermission();
                }
            }
        }

        @Override
        public void onDettachDev(UsbDevice device) {
            LogUtil2.printLong("onDettachDev");
            // close camera
            if (isRequest) {
                isRequest = false;
                mCameraHelper.closeCamera();
                LogUtil2.printLong(device.getDeviceName() + " is out");
            }
        }

        @Override
        public void onConnectDev(UsbDevice device, boolean isConnected) {
            LogUtil2.printLong("onConnectDev");
        }

        @Override
        public void onDisConnectDev(UsbDevice device) {
            LogUtil2.printLong("onDisConnectDev");

        }
    };
    private boolean isRequest;

    /**
     * 选择一个合适分辨率
     */
    public Size selectResolution(List<Size> list) {
        Size nearSize = null;
        if (ListUtil.isNotEmpty(list)) {
            LogUtil2.printLong("dev---->getResolutionSize = default = " + ProductImageUploader.TARGET_WIDTH + "*" + ProductImageUploader.TARGET_HEIGHT);
            float nearScale = (float) ProductImageUploader.TARGET_WIDTH / (float) ProductImageUploader.TARGET_HEIGHT;
            int defaultResolutionWidth = Integer.parseInt(PosApplication.getInstance().getString(R.string.default_resolution_width));
            LogUtil2.printLong("dev---->getResolutionSize = defaultResolutionWidth = " + defaultResolutionWidth);
            for (Size size : list) {
                LogUtil2.printLong("dev---->getResolutionSize = " + size);
                float curScale = (float) size.width / (float) size.height;
                if (nearScale == curScale && size.width >= 640 && size.width <= 1600) {
                    if (null == nearSize || Math.abs(defaultResolutionWidth - size.width) < Math.abs(defaultResolutionWidth - nearSize.width)) {
                        nearSize = size;
                    }
                }
            }
        }
        // A chosen size overwrites the static target size and is saved; with an empty list or no
        // matching size nothing changes and null is returned.
        if (null != nearSize) {
            ProductImageUploader.TARGET_WIDTH = nearSize.width;
            ProductImageUploader.TARGET_HEIGHT = nearSize.height;
            SettingsStore.saveResolutionWidth(ProductImageUploader.TARGET_WIDTH);
            SettingsStore.saveResolutionHeight(ProductImageUploader.TARGET_HEIGHT);
        }
        LogUtil2.printLong("dev---->getResolutionSize  nearSize = " + nearSize);
        return nearSize;
    }
}

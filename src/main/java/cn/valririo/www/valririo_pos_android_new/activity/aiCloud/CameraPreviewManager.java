/*
 * Runs a USB camera preview through UVCCameraHelper into a texture view and keeps only the most
 * recent YUV preview frame in memory. The frame is turned into a Bitmap only when capturePhoto or
 * saveLocalPicture asks for it, using a RenderScript YUV-to-RGB intrinsic whose allocations are
 * reused across calls. capturePhoto hands the Bitmap to the CaptureListener, and saveLocalPicture
 * passes it to ProductImageUploader and then recycles it. isPreviewing follows the helper's
 * onStartPreview and onStopPreview callbacks, and isRequest limits permission requests to one per
 * attachment. A preview start that arrives before the camera is open or the surface exists is
 * parked in pendingStartPreview and resumed by onOpen.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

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

import cn.valririo.www.imageupload.ProductImageUploader;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.util.StringUtils;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.serenegiant.usb.widget.UVCCameraTextureView;

import java.io.File;
import java.util.List;

/**
 * 通过 USB 摄像头预览并捕获图片，预览帧为 YUV 数据，按需转换为 Bitmap。
 */

public class CameraPreviewManager implements CaptureCallbacks, AbstractUVCCameraHandler.CameraCallback, CameraViewInterface.Callback {
    public static final String TAG = CameraPreviewManager.class.getSimpleName();
    private UVCCameraTextureView cameraView;
    private UVCCameraHelper mCameraHelper;
    private boolean isPreviewing;
    private boolean isRequest;
    private Activity activity;
    private CaptureListener callback;
    // 复用的 RenderScript、Type、Allocation
    private RenderScript renderScript;
    private ScriptIntrinsicYuvToRGB yuvToRgbScript;
    private Type.Builder inputTypeBuilder;
    private Type.Builder outputTypeBuilder;
    private Allocation inputAllocation;
    private Allocation outputAllocation;

    /**
     * Stays 0 until the first frame arrives, so isFrameFresh reports stale until then.
     */
    private long lastFrameTime = 0;
    /**
     * Replaced by reference on every preview callback, so it always holds the newest frame.
     */
    private byte[] previewData; // 原始 YUV 数据
    /**
     * Set when a start request arrives too early; onOpen consumes it and stopPreview clears it.
     */
    private boolean pendingStartPreview = false;


    @SuppressLint("NewApi")
    public CameraPreviewManager(Activity activity, UVCCameraTextureView cameraView) {
        this.activity = activity;
        this.cameraView = cameraView;
        cameraView.setCallback(this);
        // The helper is cleared with setToNull before init fetches the instance again and
        // reconfigures it.
        mCameraHelper = UVCCameraHelper.getInstance();
        if (mCameraHelper != null) {
            mCameraHelper.setToNull();
        }
        init();
        // 提前初始化 RenderScript 资源
        renderScript = RenderScript.create(activity);
        yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
    }

    public void init() {
        LogUtil2.printLong("TakePhotoCallbackByUsb init()");
        mCameraHelper = UVCCameraHelper.getInstance();
        mCameraHelper.setDefaultFrameFormat(UVCCameraHelper.FRAME_FORMAT_MJPEG);
        //UVC回调
        mCameraHelper.setCameraCallback(this);
        // 初始化时就设置目标预览尺寸
        mCameraHelper.setProductPreview(ProductImageUploader.TARGET_WIDTH, ProductImageUploader.TARGET_HEIGHT);
        // deviceConnectListener is a field initializer, so it is already assigned by the time the
        // constructor body reaches this call.
        mCameraHelper.initUSBMonitor(activity, cameraView, deviceConnectListener);
        mCameraHelper.setOnPreviewFrameListener(new AbstractUVCCameraHandler.OnPreViewResultListener() {
            @Override
            public void onPreviewResult(byte[] nv21Yuv) {
                // 只保存最新一帧的 YUV 数据
                lastFrameTime = System.currentTimeMillis();
                // Only the array reference is stored, with no copy and no conversion, so each
                // frame callback stays cheap.
                previewData = nv21Yuv;
                // 不再做任何处理
            }
        });
    }

    public void startPreview() {
        LogUtil2.logError(TAG, "startPreview");
        if (mCameraHelper != null) {
            // When the helper is null nothing happens, even though startCameraPreview would run
            // init in that case.
            startCameraPreview();
        }
    }

    public void startCameraPreview() {
        if (mCameraHelper == null) {
            init();
        }

        if (!isPreviewing) {
            LogUtil2.printLong("cameraStartPreview mUVCCameraView = " + cameraView);
            // 如果相机没打开或 Surface 不可用，标记为挂起
            if (!mCameraHelper.isCameraOpened() || cameraView == null || cameraView.getSurfaceTexture() == null) {
                pendingStartPreview = true;
                return;
            }
            // isPreviewing is not set here; it becomes true only when the helper reports
            // onStartPreview.
            mCameraHelper.startPreview(cameraView);
        }
    }

    public boolean isFrameFresh() {
        // A frame counts as fresh for 800 ms. For example, with the last frame at t=1000 and a
        // call at t=1900, 900 > 800 gives stale. A stale result also deletes any resized photo
        // already on disk, so an old image is not left behind.
        if (mCameraHelper == null || System.currentTimeMillis() - lastFrameTime > 800) {
            File file = new File(ProductImageUploader.resizedPhotoPath);
            if (file.exists()) {
                file.delete();
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true only when a fresh frame was converted and handed to the listener. setCallback
     * must have been called first, because callback is used without a null check.
     */
    public boolean capturePhoto() {
        if (!isFrameFresh()) {
            return false;
        }
        LogUtil2.logError(TAG, "getpicture");
        if (previewData == null) {
            return false;
        }
        // 在 capturePhoto 或 saveLocalPicture 时再做 RGB 转换
        Bitmap resizedBitmap = convertYuvToBitmap(previewData, ProductImageUploader.TARGET_WIDTH, ProductImageUploader.TARGET_HEIGHT);
        if (resizedBitmap != null) {
            // The listener receives the Bitmap and is responsible for it; this method does not
            // recycle it, unlike saveLocalPicture.
            callback.onBitmapReady(resizedBitmap);
            return true;
        }
        return false;
    }

    public void saveLocalPicture() {
        // Fails silently on a stale or missing frame and leaves no result for the caller to
        // inspect.
        if (!isFrameFresh() || previewData == null) {
            return;
        }
        Bitmap resizedBitmap = convertYuvToBitmap(previewData, ProductImageUploader.TARGET_WIDTH, ProductImageUploader.TARGET_HEIGHT);
        if (resizedBitmap != null) {
            ProductImageUploader.saveResizedPhoto(resizedBitmap);
            if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
                // The Bitmap is recycled right after saving, so saveResizedPhoto must finish using
                // it before returning.
                resizedBitmap.recycle();
            }
            LogUtil2.logError(TAG, "savelocal...success");
        }
    }

    // 只在需要时才做 RGB 转换
    @SuppressLint("NewApi")
    public Bitmap convertYuvToBitmap(byte[] data, int previewWidth, int previewHeight) {
        // The allocations are built only on the first call after creation or detach, from that frame's
        // length and the given size. Later calls reuse them, so frame length and dimensions must match.
        if (renderScript == null) {
            renderScript = RenderScript.create(activity);
            yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
        }
        if (inputTypeBuilder == null) {
            // The input is a flat byte allocation sized to this first frame's length, and copyFrom
            // later expects every frame to have that same length.
            inputTypeBuilder = new Type.Builder(renderScript, Element.U8(renderScript)).setX(data.length);
            inputAllocation = Allocation.createTyped(renderScript, inputTypeBuilder.create(), Allocation.USAGE_SCRIPT);

            // RGBA_8888 elements match the ARGB_8888 Bitmap created below, so copyTo fills it
            // pixel for pixel.
            outputTypeBuilder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript))
                    .setX(previewWidth)
                    .setY(previewHeight);
            outputAllocation = Allocation.createTyped(renderScript, outputTypeBuilder.create(), Allocation.USAGE_SCRIPT);
        }
        inputAllocation.copyFrom(data);
        yuvToRgbScript.setInput(inputAllocation);
        yuvToRgbScript.forEach(outputAllocation);

        // A new Bitmap is allocated on each call, and the caller owns it.
        Bitmap previewBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
        outputAllocation.copyTo(previewBitmap);

        return previewBitmap;
    }

    public void stopPreview() {
        LogUtil2.logError(TAG, "stopPreview");
        // Clearing the pending flag stops a later onOpen from restarting the preview after a stop
        // was requested.
        pendingStartPreview = false;
        // isPreviewing is reset by the onStopPreview callback, not here.
        if (isPreviewing) {
            if (mCameraHelper.isCameraOpened()) {
                mCameraHelper.stopPreview();
            }
        }
    }

    public void attachCamera() {
        LogUtil2.printLong("attach");
        // Both flags are reset so that the next onAttachDev requests permission again and a new
        // preview can start.
        isPreviewing = false;
        isRequest = false;
        if (mCameraHelper != null) {
            mCameraHelper.registerUSB();
        }
    }

    public void detach() {
        LogUtil2.printLong("detach");
        if (mCameraHelper != null) {
            mCameraHelper.unregisterUSB();
            // After release, init must run again before the helper is used; startCameraPreview
            // does this only when mCameraHelper is null.
            mCameraHelper.release();
        }
        if (inputAllocation != null) {
            inputAllocation.destroy();
            // The output allocation is always created together with the input one, so checking
            // only the input is enough.
            outputAllocation.destroy();
            inputAllocation = null;
            outputAllocation = null;
        }
        // Clearing the builders makes the next convertYuvToBitmap rebuild the allocations from the
        // next frame's size.
        inputTypeBuilder = null;
        outputTypeBuilder = null;
        if (renderScript != null) {
            yuvToRgbScript.destroy();
            renderScript.destroy();
            yuvToRgbScript = null;
            renderScript = null;
        }
    }


    public void setCallback(CaptureListener callback) {
        this.callback = callback;
    }


    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        LogUtil2.printLong("surfaceCreated");
        // Covers the case where the camera opened before the surface existed.
        if(!isPreviewing && mCameraHelper.isCameraOpened()){
            startCameraPreview();
        }
    }

    @Override
    public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {
        LogUtil2.printLong("onSurfaceChanged view = " + view + " width = " + width + " height = " + height);
    }

    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        LogUtil2.printLong("surfaceDestroyed");
        // Unlike stopPreview, this leaves pendingStartPreview untouched.
        if (isPreviewing) {
            if (mCameraHelper.isCameraOpened()) {
                mCameraHelper.stopPreview();
            }
        }
    }

    /**
     * Receives USB device events from the helper and turns attach and detach into permission
     * requests and camera closing.
     */
    private UVCCameraHelper.OnMyDevConnectListener deviceConnectListener = new UVCCameraHelper.OnMyDevConnectListener() {
        @Override
        public void onAttachDev(UsbDevice device) {
            LogUtil2.printLong("onAttachDev");
            // 自动连接USB
            if (mCameraHelper == null || mCameraHelper.getUsbDeviceCount() == 0) {
                LogUtil2.printLong("check no usb camera");
                return;
            }
            // 请求打开摄像头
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
            // 关闭摄像头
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



    @Override
    public void onOpen() {
        LogUtil2.logError(TAG, "onOpen");
        // Resumes a start that startCameraPreview deferred because the camera was not open yet.
        if (pendingStartPreview) {
            pendingStartPreview = false;
            startCameraPreview();
        }
    }

    @Override
    public void onClose() {
        LogUtil2.logError(TAG, "onClose");
    }

    @Override
    public void onStartPreview() {
        LogUtil2.logError(TAG, "onStartPreview");
        isPreviewing = true;
    }

    @Override
    public void onStopPreview() {
        LogUtil2.logError(TAG, "onStopPreview");
        isPreviewing = false;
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
        String msg = e.toString();
        // A known preview-size failure is replaced by a readable message; any other text is shown
        // as it is.
        if (StringUtils.isValidString(msg)){
            if (msg.contains("Failed to set preview size")){
                msg = "找不到合适摄像头分辨率";
            }
        }
        ToastEvent toastEvent = new ToastEvent();
        toastEvent.setErrorMsg("摄像头连接错误:" + msg);
        // The toast is posted on the event bus instead of being shown directly, so this callback
        // does not touch the UI itself.
        BusProvider.getInstance().post(toastEvent);
    }

    @Override
    public void onSupportedSize(List<Size> sizes) {
        // The reported sizes are passed on unchanged and nothing is returned to the helper.
        ResolutionUtil.getResolutionSize(sizes);
    }

}

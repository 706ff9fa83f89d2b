/*
 * Drives two USB cameras through a shared multi-camera helper. Frames from the product camera are
 * sampled for motion and kept as the latest picture. Frames from the face camera are checked for a
 * large, well-placed face, which is cropped and sent for a face search. The constructor releases
 * any earlier helper state, registers USB monitoring with the device and frame callbacks, and
 * creates a RenderScript YUV converter. Preview start waits until the camera is open and the
 * surface exists, and onOpen or onSurfaceCreated retries it. The volatile faceSearching flag
 * decides whether new face frames start a detection.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.view.Surface;

import cn.valririo.www.http.faceDetect.FaceController;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.imageupload.ProductImageUploader;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.ImageHash;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.ResolutionUtil;
import cn.valririo.www.util.ImageFileUtils;
import cn.valririo.www.util.ListUtil;

import com.arcsoft.facedetection.AFD_FSDKEngine;
import com.arcsoft.facedetection.AFD_FSDKError;
import com.arcsoft.facedetection.AFD_FSDKFace;
import com.jiangdg.usbcamera.UVCMultiCameraHelper;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.common.UvcCameraDataCallBack;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.serenegiant.usb.widget.UVCCameraTextureView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FaceCameraPresenter implements CameraPreviewContract, AbstractUVCCameraHandler.CameraCallback, CameraViewInterface.Callback {
    public final static String TAG = "c";
    /**
     * Follows the camera's own start and stop callbacks, so stop requests reach the helper only
     * while a preview is known to run.
     */
    private boolean previewRunning;
    private Activity activity;
    private UVCMultiCameraHelper mCameraHelper;
    private UVCCameraTextureView previewView;
    private UVCCameraTextureView facePreviewView;
    private CameraPreviewContract.PictureListener listener;
    /**
     * Set once permission has been requested for attached devices; cleared on detach or resetState
     * so the next attach asks again.
     */
    private boolean isRequest;
    /**
     * Remembers a start request made before the camera was open or the surface existed; onOpen
     * consumes it.
     */
    private boolean pendingPreviewStart = false;
    private RenderScript renderScript;
    private ScriptIntrinsicYuvToRGB yuvToRgbScript;
    /**
     * Both allocations are sized on the first conversion and reused, so every later frame must
     * have the same byte length and target size.
     */
    private Allocation inputAllocation;
    private Allocation outputAllocation;
    private Type.Builder inputTypeBuilder;
    private Type.Builder outputTypeBuilder;
    /**
     * Most recent product-camera frame as a bitmap, replaced at most every 250 ms and handed out
     * by sendPicture.
     */
    private Bitmap lastFrame;
    /**
     * Set when two samples differ by more than the light threshold, and cleared when the picture
     * settles again.
     */
    private boolean imageStable = false;
    /**
     * Time of the last sampled product frame; sendPicture also uses it to tell whether frames are
     * still arriving.
     */
    private long lastPictureTime = 0L;

    private UvcCameraDataCallBack previewFrameCallback = new UvcCameraDataCallBack() {
        @Override
        public void getData(final byte[] data) {
            // 处理预览帧数据
            LogUtil2.logError("onPreviewResult...", "onPreviewFrame");
            // Samples at most one frame per 250 ms. The hash of the previous frame is taken before
            // the frame is replaced, so the two samples can be compared.
            if (System.currentTimeMillis() - lastPictureTime > 250) {
                lastPictureTime = System.currentTimeMillis();
                if (lastFrame != null) {
                    String beforeHash = ImageHash.computeHash(lastFrame);
                    lastFrame = convertYuvToBitmap(data, ProductImageUploader.TARGET_WIDTH, ProductImageUploader.TARGET_HEIGHT);
                    String afterHash = ImageHash.computeHash(lastFrame);
                    int haming = ImageHash.hammingDistance(beforeHash, afterHash);
                    // A Hamming distance above SelfSaleMainActivity.lightLevel marks a change. The
                    // first later sample that differs by less than 3 clears the mark and reports
                    // one onScreenStable, but only while touch is enabled, so each change yields
                    // at most one report. Distances from 3 up to the threshold leave the mark
                    // unchanged.
                    if (haming > SelfSaleMainActivity.lightLevel) {
                        imageStable = true;
                    } else if (imageStable && haming < 3) {
                        imageStable = false;
                        if (SelfSaleMainActivity.touchEnabled) {
                            listener.onScreenStable();
                        }
                        LogUtil2.printLong("jcs---->画面相对稳定");
                    }
                } else {
                    // The first frame only seeds the comparison.
                    lastFrame = convertYuvToBitmap(data, ProductImageUploader.TARGET_WIDTH, ProductImageUploader.TARGET_HEIGHT);
                }
            }
        }
    };

    private long lastFaceFrameTime = 0L;
    /**
     * Key suffix for face searches. It is renewed on startPreview and when
     * setPreviewEnabled(false) is called, and is null after stopPreview.
     */
    private String searchSessionId;
    /**
     * True while a detection or search is under way or while face searching is paused; no new
     * detection starts while it is set. Volatile because frame threads, search callbacks and the
     * presenter's callers all write it.
     */
    private volatile boolean faceSearching = false;
    private AFD_FSDKEngine faceEngine;
    private AFD_FSDKError lastFaceError;
    private boolean faceSupported;
    /**
     * Count of failed searches in the current session.
     */
    private int index = 0;

    private UvcCameraDataCallBack faceFrameCallback = new UvcCameraDataCallBack() {
        @Override
        public void getData(final byte[] data) {
            // Frames are ignored while the face preview view is hidden.
            if (!facePreviewView.isShown()) {
                return;

            }
            final long currentTime = System.currentTimeMillis();

            // Allows one detection attempt per 150 ms. The timestamp advances even when a search
            // is running, so the next frame is not tried at once. Each attempt runs on its own
            // thread, and detectFace is synchronized, so attempts run one after another.
            if (currentTime - lastFaceFrameTime > 150) {
                if (!faceSearching) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            detectFace(data, mCameraHelper.getFacePreviewWidth(), mCameraHelper.getFacePreviewHeight());
                        }
                    }).start();
                }

                lastFaceFrameTime = currentTime;
            }
        }
    };

    private UVCMultiCameraHelper.OnMyDevConnectListener usbConnectListener = new UVCMultiCameraHelper.OnMyDevConnectListener() {

        @Override
        public void onAttachDev(UsbDevice device) {
            LogUtil2.printLong("onAttachDev");
            // Nothing happens until the helper reports at least one USB device.
            if (mCameraHelper == null || mCameraHelper.getUsbDeviceCount() == 0) {
                LogUtil2.printLong("check no usb camera");
                return;
            }
            // request open permission
            if (!isRequest) {
                isRequest = true;
                if (mCameraHelper != null) {
                    List<UsbDevice> usbDevices = mCameraHelper.getUsbDeviceList();
                    if (ListUtil.isNotEmpty(usbDevices)) {
                        LogUtil2.printLong("usbDevices.size = " + usbDevices.size());
                        // Permission is requested only for the first two devices in the list, and
                        // only once until isRequest is cleared.
                        for (int i = 0; i < usbDevices.size(); i++) {
                            if (i < 2) {
                                mCameraHelper.requestPermission(usbDevices.get(i));
                            }
                        }
                    }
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

    @Override
    public void setListener(PictureListener listener) {
        this.listener = listener;
    }

    @Override
    public void startPreview() {
        LogUtil2.logError(TAG, "startPreview");
        // Each preview starts a new session id and unblocks face searching; the failure count is
        // not reset here.
        searchSessionId = "" + System.currentTimeMillis();
        faceSearching = false;
        if (mCameraHelper != null) {
            startPreviewIfReady();
        }
    }

    @Override
    public boolean sendPicture() {
        // Returns true when a preview frame was sampled within the last second, meaning the camera
        // is still delivering frames. Example: with samples every 250 ms, a call up to 1000 ms
        // after the last sample returns true. The bitmap goes to the listener only when both
        // exist.
        if (mCameraHelper != null && System.currentTimeMillis() - lastPictureTime <= 1000) {
            LogUtil2.logError(TAG, "getpicture");
            if (lastFrame != null && listener != null) {
                listener.onPictureReady(lastFrame);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void stopPreview() {
        LogUtil2.logError(TAG, "stopPreview");
        // Clears any deferred start and the session, then stops the helper only if a preview is
        // running on an open camera.
        pendingPreviewStart = false;
        searchSessionId = null;
        faceSearching = false;
        if (previewRunning && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
        }
    }

    @Override
    public void resetState() {
        LogUtil2.printLong("attach");
        // 重置预览渲染的状态
        previewRunning = false;
        isRequest = false;
        if (mCameraHelper != null) {
            // Re-registers USB monitoring so devices attach again now that isRequest is cleared.
            mCameraHelper.registerUSB();
        }
    }

    @Override
    public void detach() {
        LogUtil2.printLong("detach");
        if (mCameraHelper != null) {
            // Unregisters USB monitoring before releasing the helper, then frees the RenderScript
            // objects; convertYuvToBitmap rebuilds them on the next frame.
            mCameraHelper.unregisterUSB();
            mCameraHelper.release();
        }
        releaseRenderScript();
    }

    /**
     * Destroys the allocations before the script, and the script before the context that created
     * them. Clearing the type builders makes the next conversion rebuild the allocations.
     */
    private void releaseRenderScript() {
        if (inputAllocation != null) {
            inputAllocation.destroy();
            inputAllocation = null;
        }
        if (outputAllocation != null) {
            outputAllocation.destroy();
            outputAllocation = null;
        }
        inputTypeBuilder = null;
        outputTypeBuilder = null;
        if (yuvToRgbScript != null) {
            yuvToRgbScript.destroy();
            yuvToRgbScript = null;
        }
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        LogUtil2.printLong("surfaceCreated");
        // Starts a preview when the surface appears after the camera has already opened; the face
        // engine is initialized here when face support is on.
        if (!previewRunning && mCameraHelper.isCameraOpened()) {
            startPreviewIfReady();
        }


        if (faceSupported) {
            initFaceEngine();
        }
    }

    private void initFaceEngine() {
        // The engine is created only once; its init result code is kept in lastFaceError and
        // logged.
        if (faceEngine == null) {
            faceEngine = new AFD_FSDKEngine();

            lastFaceError = faceEngine.AFD_FSDK_InitialFaceEngine("YOUR_ARCSOFT_APP_ID", "YOUR_ARCSOFT_SDK_KEY", 5, 16, 5);
            LogUtil2.logError("com.arcsoft", "AFD_FSDK_InitialFaceEngine = " + lastFaceError.getCode());

        }
    }

    @Override
    public void setPreviewEnabled(boolean enabled) {
        // Enabling sets faceSearching, which stops new detections. Disabling resets the failure
        // count, starts a new session and lets detection resume.
        if (enabled) {
            faceSearching = true;

        } else {
            index = 0;
            searchSessionId = "" + System.currentTimeMillis();
            faceSearching = false;
        }
    }

    @Override
    public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {
        LogUtil2.printLong("onSurfaceChanged view = " + view);
    }

    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        LogUtil2.printLong("surfaceDestroyed");
        // Stops the preview when its surface goes away, then releases the face engine.
        if (previewRunning && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
        }

        if (faceSupported) {
            releaseFaceEngine();
        }
    }

    /**
     * Synchronized with detectFace, so the engine cannot be uninitialized while a detection is
     * using it.
     */
    private synchronized void releaseFaceEngine() {
        if (faceEngine != null) {

            lastFaceError = faceEngine.AFD_FSDK_UninitialFaceEngine();
            LogUtil2.logError(TAG, "AFD_FSDK_UninitialFaceEngine =" + lastFaceError.getCode());
        }
        faceEngine = null;

    }

    @Override
    public void onOpen() {
        LogUtil2.logError(TAG, "onOpen");
        // Replays a start that startPreviewIfReady deferred, now that the camera is open.
        if (pendingPreviewStart) {
            pendingPreviewStart = false;
            startPreviewIfReady();
        }
    }

    @Override
    public void onClose() {
        LogUtil2.logError(TAG, "onClose");
    }

    @Override
    public void onStartPreview() {
        LogUtil2.logError(TAG, "onStartPreview");
        previewRunning = true;
    }

    @Override
    public void onStopPreview() {
        LogUtil2.logError(TAG, "onStopPreview");
        previewRunning = false;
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

        ToastEvent event = new ToastEvent();
        // Camera errors reach the UI as a toast event on the bus, with the exception text
        // appended.
        event.setErrorMsg("摄像头连接错误，请更换USB口或重启设备" + e.toString());
        BusProvider.getInstance().post(event);
    }

    @Override
    public void onSupportedSize(List<Size> list) {

        ResolutionUtil.getResolutionSize(list);
    }

    public void init() {
        LogUtil2.printLong("TakePhotoCallbackByUsb init()");
        // Gets the helper singleton, registers this presenter as its state callback and sets the
        // product preview size. It then registers USB monitoring with both views and all three
        // callbacks; face frames are used only when FaceController reports face support.
        mCameraHelper = UVCMultiCameraHelper.getInstance();
        mCameraHelper.setproductCameraStateCallback(this);
        mCameraHelper.setPreviewWidthHeight(ProductImageUploader.TARGET_WIDTH, ProductImageUploader.TARGET_HEIGHT);
        faceSupported = FaceController.isSupportFace();
        mCameraHelper.initUSBMonitor(activity, previewView, facePreviewView, faceSupported, usbConnectListener, previewFrameCallback, faceFrameCallback);
    }


    public FaceCameraPresenter(Activity activity, UVCCameraTextureView previewView, UVCCameraTextureView facePreviewView) {
        this.activity = activity;
        this.previewView = previewView;
        this.facePreviewView = facePreviewView;
        this.previewView.setCallback(this);
        mCameraHelper = UVCMultiCameraHelper.getInstance();
        // A helper left over from an earlier instance is unregistered and released before init
        // registers this one.
        if (mCameraHelper != null && !mCameraHelper.isReleased()) {
            mCameraHelper.unregisterUSB();
            detach();
        }
        init();
        // The converter is created eagerly here; convertYuvToBitmap recreates it if detach
        // released it.
        renderScript = RenderScript.create(activity);
        yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));

    }

    public void startPreviewIfReady() {
        if (mCameraHelper == null) {
            init();
        }
        // Does nothing while a preview runs. Otherwise it starts only if the camera is open and
        // the preview texture exists; if not, the request is remembered for onOpen.
        if (!previewRunning) {
            LogUtil2.printLong("cameraStartPreview mUVCCameraView = " + previewView);
            if (mCameraHelper.isCameraOpened() && previewView != null && previewView.getSurfaceTexture() != null) {
                mCameraHelper.startPreview(previewView, facePreviewView);
            } else {
                pendingPreviewStart = true;
            }

        }

    }

    /**
     * Converts an NV21 frame to an RGBA bitmap of w by h with the YUV-to-RGB intrinsic. The input
     * is a one-dimensional byte allocation sized to the first frame, and the output is a w by h
     * RGBA allocation; both are built once. A new bitmap is returned on every call.
     */
    @SuppressLint("NewApi")
    public Bitmap convertYuvToBitmap(byte[] nv21, int w, int h) {
        if (renderScript == null) {
            renderScript = RenderScript.create(activity);
            yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
        }
        if (inputTypeBuilder == null) {
            inputTypeBuilder = new Type.Builder(renderScript, Element.U8(renderScript)).setX(nv21.length);
            inputAllocation = Allocation.createTyped(renderScript, inputTypeBuilder.create(), Allocation.USAGE_SCRIPT);

            outputTypeBuilder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(w).setY(h);
            outputAllocation = Allocation.createTyped(renderScript, outputTypeBuilder.create(), Allocation.USAGE_SCRIPT);

        }

        // 将输入数据复制到Allocation
        inputAllocation.copyFrom(nv21);

        // 设置输入Allocation
        yuvToRgbScript.setInput(inputAllocation);

        // 运行脚本，将YUV数据转换为RGB数据
        yuvToRgbScript.forEach(outputAllocation);

        // 将输出Allocation中的数据复制到Bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        outputAllocation.copyTo(bitmap);

        return bitmap;
    }

    private synchronized void detectFace(byte[] data, int width, int height) {
        // If the engine is missing, this attempt only initializes it, and the next frame does the
        // detection.
        if (mCameraHelper == null || !mCameraHelper.isCameraOpened() || faceEngine == null) {
            if (faceEngine == null) {
                initFaceEngine();
            }
            return;
        }
        // A frame thread queued on the lock may find a detection or search already under way.
        if (faceSearching) {
            return;
        }
        // Claims the flag before detecting, so threads queued on the lock return at the check
        // above.
        faceSearching = true;

        List<AFD_FSDKFace> faceInfoList = new ArrayList<>();
        lastFaceError = faceEngine.AFD_FSDK_StillImageFaceDetection(data, width, height, 2050, faceInfoList);

        if (mCameraHelper == null) {

            return;
        }
        // If stopPreview or setPreviewEnabled(false) cleared the flag during detection, the result
        // is dropped.
        if (!faceSearching) {
            return;
        }
        if (ListUtil.isNotEmpty(faceInfoList)) {
            // Only the first detected face is considered.
            AFD_FSDKFace face = faceInfoList.get(0);
            LogUtil2.logError(TAG, "Face:" + face.toString());

            Rect rect = face.getRect();


            // Rejects faces narrower than a fifth of the frame; in a 640 px wide frame, that means
            // narrower than 128 px.
            if (rect.width() < width * 0.2) {
                LogUtil2.logError(TAG, "Face TOO SMALL!");

            } else if (rect.centerX() <= width / FaceController.MARGIN_MIN_DIV || rect.centerX() >= ((FaceController.MARGIN_MIN_DIV - 1) * width / FaceController.MARGIN_MIN_DIV) || rect.centerY() <= height / FaceController.MARGIN_MIN_DIV || rect.centerY() >= ((FaceController.MARGIN_MIN_DIV - 1) * height / FaceController.MARGIN_MIN_DIV)) {
                // Reached when the face center lies on or outside a band inset by
                // width/MARGIN_MIN_DIV and height/MARGIN_MIN_DIV on each side. For a divisor of 4
                // on a 640x480 frame, x must lie strictly between 160 and 480 and y between 120
                // and 360.
                LogUtil2.logError(TAG, "Face POSITION ERROR!");
            } else {
                LogUtil2.logError(TAG, "Face DETECTING!");
                Bitmap bitmap = cropFaceBitmap(data, width, height, rect);
                // The flag stays set until the search answers. Success leaves it set, so no
                // further faces are searched. An error clears it for the next frame and counts the
                // failure.
                FaceController.searchFaces(TAG + searchSessionId, bitmap, new ApiCallback() {
                    @Override
                    public void success(ApiRespondData result1) {
                        faceSearching = true;
                    }

                    @Override
                    public void error(ApiRespondData result1) {
                        LogUtil2.printLong("识别失败111");

                        faceSearching = false;
                        index++;
                        // After DETECT_PHOTO_CNT failures, searching stays blocked and a type-4
                        // toast event is posted; only setPreviewEnabled(false) resets the count.
                        if (index >= FaceController.DETECT_PHOTO_CNT) {
                            faceSearching = true;

                            ToastEvent event = new ToastEvent();
                            event.setType(4);
                            BusProvider.getInstance().post(event);
                        }
                    }
                });
                // Returns with the flag still set, so the search callback decides when detection
                // resumes.
                return;
            }
        }

        // No face, or a rejected one, frees the flag so the next frame is tried.
        faceSearching = false;
    }


    /**
     * Crops the face region from an NV21 frame. The rect grows by a third of its size on each
     * side, is clamped to 640x480, then is scaled from 640x480 to the frame size. Example:
     * horizontal span 100..220 becomes 60..260, and in a 1280-wide frame left 60 becomes 120. Any
     * exception is logged, and the bitmap built so far, or null, is returned.
     */
    public Bitmap cropFaceBitmap(byte[] data, int width, int height, Rect originalRect) {
        LogUtil2.printLong("originalRect = " + originalRect);

        ByteArrayOutputStream baos = null;

        Bitmap cutBitmap = null;

        try {
            YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
            LogUtil2.printLong("yuvImage = " + width + " " + height);


            if (yuvImage == null) {
                return cutBitmap;
            }

            baos = new ByteArrayOutputStream();

            int faceW = originalRect.width();
            // Negative insets grow the rect in place, so the caller's Rect is changed too.
            originalRect.inset(-faceW / 3, -originalRect.height() / 3);

            if (originalRect.left < 0) {
                originalRect.left = 0;
            }
            if (originalRect.right > 640) {
                originalRect.right = 640;
            }
            if (originalRect.top < 0) {
                originalRect.top = 0;
            }
            if (originalRect.bottom > 480) {
                originalRect.bottom = 480;
            }


            LogUtil2.printLong("cutRect = " + originalRect);

            // 640x480 coordinates scaled to the frame size
            int l = originalRect.left * width / 640;
            int r = originalRect.right * width / 640;
            int t = originalRect.top * height / 480;
            int b = originalRect.bottom * height / 480;
            originalRect.set(l, t, r, b);

            // Below API 17 the JPEG route is used directly. Otherwise the frame goes through
            // RenderScript and is then cropped, falling back to the JPEG route if that throws.
            if (Build.VERSION.SDK_INT < 17) {
                cutBitmap = yuvToBitmapWithFallback(data, width, height, originalRect, cutBitmap, yuvImage, baos);
            } else {
                try {
                    cutBitmap = ImageFileUtils.renderYuvToBitmap(activity, width, height, data);
                    cutBitmap = ImageFileUtils.cropBitmap(originalRect, cutBitmap);
                    LogUtil2.printLong("renderScript success");
                } catch (Exception e) {
                    LogUtil2.printLong("renderScript fail");
                    e.printStackTrace();
                    cutBitmap = yuvToBitmapWithFallback(data, width, height, originalRect, cutBitmap, yuvImage, baos);
                }
            }

            baos.close();
        } catch (Exception e) {
            LogUtil2.logException(e);
        }

        return cutBitmap;

    }

    private Bitmap yuvToBitmapWithFallback(byte[] data, int width, int height, Rect originalRect, Bitmap
            cutBitmap, YuvImage yuvImage, ByteArrayOutputStream baos) {
        // Tries JPEG compression of just the crop region. If that throws, the whole frame is
        // converted by ImageFileUtils and then cropped.
        try {

            cutBitmap = compressYuvToBitmap(originalRect, cutBitmap, yuvImage, baos);
            LogUtil2.printLong("yuv2BitmapSystemApi success");
        } catch (Exception e1) {
            LogUtil2.printLong("yuv2BitmapSystemApi fail");
            e1.printStackTrace();
            cutBitmap = ImageFileUtils.yuvToBitmap(data, width, height);
            cutBitmap = ImageFileUtils.cropBitmap(originalRect, cutBitmap);
        }
        return cutBitmap;
    }


    private Bitmap compressYuvToBitmap(Rect originalRect, Bitmap
            cutBitmap, YuvImage yuvImage, ByteArrayOutputStream baos) {
        // Compresses only the crop rectangle at quality 80 and decodes the JPEG bytes; baos
        // belongs to cropFaceBitmap, which closes it.
        yuvImage.compressToJpeg(originalRect, 80, baos);
        cutBitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
        return cutBitmap;
    }

}

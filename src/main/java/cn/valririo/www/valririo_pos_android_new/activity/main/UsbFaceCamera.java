/*
 * Drives a USB camera through UVCCameraHelper and, unless built in photo mode, runs face detection
 * on preview frames and sends a well-placed face to FaceController.searchFaces. The needed order
 * is: attachCamera registers USB events, onAttachDev asks for permission, and the helper calls
 * onOpen; preview then starts once the camera is open and the view has a surface, with
 * startPending covering whichever comes last. Throttled frames go to background threads that
 * serialize on detectFace. Those threads, the search callbacks and the start and stop calls all
 * share the detecting flag, index and sessionId. Results reach the caller through ResultListener.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import cn.valririo.www.http.faceDetect.FaceController;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.util.ImageFileUtils;
import cn.valririo.www.util.ListUtil;

import com.arcsoft.facedetection.AFD_FSDKEngine;
import com.arcsoft.facedetection.AFD_FSDKError;
import com.arcsoft.facedetection.AFD_FSDKFace;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.serenegiant.usb.widget.UVCCameraTextureView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class UsbFaceCamera implements CameraControl, AbstractUVCCameraHandler.CameraCallback,
        CameraViewInterface.Callback {

    public static final String TAG = "ag";

    private UVCCameraHelper mCameraHelper;
    private UVCCameraTextureView cameraView;
    private Activity activity;
    private ResultListener resultListener;
    private boolean photoMode;//拍照 or 识别
    /**
     * Set only by the helper's onStartPreview and onStopPreview callbacks, so it follows the real
     * preview state and keeps startCameraPreview from starting twice.
     */
    private boolean previewing;

    /**
     * Created in onSurfaceCreated and released in onSurfaceDestroy, and only outside photo mode;
     * detectFace returns early while it is null.
     */
    private AFD_FSDKEngine faceEngine;
    private AFD_FSDKError error;
    private long lastPreviewTime;
    /**
     * True while a frame is being detected or searched, or once the attempt limit is reached;
     * while true, frames are skipped. Frame threads, search callbacks and the start and stop calls
     * all read and write it.
     */
    private volatile boolean detecting;
    /**
     * Keeps USB permission from being requested more than once per attach, and tells onDettachDev
     * whether there is a camera to close.
     */
    private boolean isRequest;
    /**
     * Records a preview start that had to wait for the camera to open; onOpen consumes it and
     * stopPreview cancels it.
     */
    private boolean startPending;

    /**
     * Number of failed searches in the current session, compared against
     * FaceController.DETECT_PHOTO_CNT.
     */
    private int index = 0;
    //当前这次检测的序号
    private String sessionId;
    /**
     * Keeps the bus register and unregister calls paired, since the surface can be created and
     * destroyed more than once.
     */
    private boolean busRegistered;

    public UsbFaceCamera(Activity activity, final UVCCameraTextureView view, boolean photoMode) {
        this.activity = activity;
        this.cameraView = view;
        this.photoMode = photoMode;
        cameraView.setCallback(this);

        // getInstance hands back a shared helper; if an earlier user left it unreleased, its USB
        // receiver is unregistered and it is released before init sets it up again with this view
        // and callbacks.
        mCameraHelper = UVCCameraHelper.getInstance();
        if (mCameraHelper != null && !mCameraHelper.isReleased()) {
            mCameraHelper.unregisterUSB();
            detach();
        }
        init();
    }

    @Override
    public void init() {
        LogUtil2.printLong("TakePhotoCallbackByUsb init()");
        mCameraHelper = UVCCameraHelper.getInstance();
        mCameraHelper.setDefaultFrameFormat(0);
        mCameraHelper.setCameraCallback(this);
        // The preview is fixed at 1280x720, the size that detectFace and the crop code assume for
        // every frame.
        mCameraHelper.setProductPreview(1280, 720);
        mCameraHelper.initUSBMonitor(activity, cameraView, devConnectListener);
        mCameraHelper.setOnPreviewFrameListener(new AbstractUVCCameraHandler.OnPreViewResultListener() {
            @Override
            public void onPreviewResult(final byte[] frame) {
                // take at most one frame every 150 ms, and skip it while a detection is still running
                if (photoMode || !cameraView.isShown()) {
                    return;
                }
                // Example: frames at 0, 100 and 200 ms keep only 0 and 200 ms. lastPreviewTime is
                // updated even when a detection is running, so the window restarts either way.
                if (System.currentTimeMillis() - lastPreviewTime <= 150) {
                    return;
                }
                if (!detecting) {
                    // Each accepted frame runs on its own thread so the preview callback returns
                    // at once; because detectFace is synchronized, these threads run one at a
                    // time.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            detectFace(frame, 1280, 720);
                        }
                    }).start();
                }
                lastPreviewTime = System.currentTimeMillis();
            }
        });

    }

    @Override
    public void resetSession(boolean searchMode) {
        // Starts a new session id and clears the failure count; outside search mode, a limit of
        // zero blocks detection at once and reports the limit.
        index = 0;
        detecting = false;
        sessionId = "" + System.currentTimeMillis();
        if (!searchMode && FaceController.DETECT_PHOTO_CNT == 0) {
            detecting = true;
            if (resultListener != null) {
                resultListener.onDetectLimitReached();
            }
        }
    }

    private synchronized void releaseFaceEngine() {
        // Synchronized with detectFace, so the engine is not uninitialized during a detection;
        // nulling it makes later detectFace calls return early.
        error = faceEngine.AFD_FSDK_UninitialFaceEngine();
        LogUtil2.logError(TAG, "AFD_FSDK_UninitialFaceEngine =" + error.getCode());
        faceEngine = null;
    }

    @Override
    public void startPreview() {
        LogUtil2.logError(TAG, "startPreview");
        // Opens a new session like resetSession, but always applies the zero-limit check;
        // otherwise it clears detecting so frames are accepted again.
        index = 0;
        sessionId = "" + System.currentTimeMillis();

        if (mCameraHelper != null) {
            startCameraPreview();
        }

        if (FaceController.DETECT_PHOTO_CNT == 0) {
            detecting = true;
            if (resultListener != null) {
                resultListener.onDetectLimitReached();
            }
        } else {
            detecting = false;
        }
    }

    /**
     * Starts the preview only when it is not already running; if the camera is not open or the
     * view has no surface texture yet, it sets startPending so onOpen can retry.
     */
    public void startCameraPreview() {
        if (mCameraHelper == null) {
            init();
        }
        if (!previewing) {
            LogUtil2.printLong("cameraStartPreview mUVCCameraView = " + cameraView);
            if (mCameraHelper.isCameraOpened() && cameraView != null && cameraView.getSurfaceTexture() != null) {
                mCameraHelper.startPreview(cameraView);
            } else {
                startPending = true;
            }
        }
    }


    /**
     * Runs the engine on one NV21 frame, judges the first face found by size and position, and on
     * success crops the face and starts a search whose callbacks update detecting and index.
     */
    private synchronized void detectFace(byte[] data, int w, int h) {
        if (mCameraHelper == null || !mCameraHelper.isCameraOpened()) {
            return;
        }

        if (faceEngine == null) {
            return;
        }

        // A frame thread queued on the lock may find a detection or search already under way.
        if (detecting) {
            return;
        }

        detecting = true;

        List<AFD_FSDKFace> results = new ArrayList<>();

        error = faceEngine.AFD_FSDK_StillImageFaceDetection(data, w, h, 2050, results);

        // stopPreview or resetSession may clear detecting on another thread while the engine runs;
        // the result is then dropped and detecting stays false.
        if (mCameraHelper == null || !detecting) {
            return;
        }

        boolean posOk = false;
        Rect rect = null;
        if (ListUtil.isNotEmpty(results)) {
            AFD_FSDKFace result = results.get(0);
            LogUtil2.logError(TAG, "Face:" + result.toString());
            rect = result.getRect();
            // A face narrower than 20% of the frame is rejected: at 1280 wide, the box must be at
            // least 256 pixels.
            if (rect.width() < w * 0.2) {
                LogUtil2.logError(TAG, "Face TOO SMALL!");
            } else {
                int centX = rect.centerX();
                int centY = rect.centerY();
                // The face centre must lie strictly inside the frame, minus a margin of
                // 1/MARGIN_MIN_DIV of the width and height on each side. With a divisor of 4 at
                // 1280x720, x must fall in (320, 960) and y in (180, 540).
                if (centX > w / FaceController.MARGIN_MIN_DIV && centX < w * (FaceController.MARGIN_MIN_DIV - 1) / FaceController.MARGIN_MIN_DIV && centY > h / FaceController.MARGIN_MIN_DIV && centY < h * (FaceController.MARGIN_MIN_DIV - 1) / FaceController.MARGIN_MIN_DIV) {
                    posOk = true;
                } else {
                    LogUtil2.logError(TAG, "Face POSITION ERROR!");
                }
            }
        }

        if (posOk) {
            LogUtil2.logError(TAG, "Face DETECTING!");

            //检测到一张满足条件的人脸照片
            Bitmap photo = yuvToCroppedBitmap(data, w, h, rect);
            // The search tag joins TAG and the session id. On success the preview stops. Each
            // error adds to index and frees detecting for the next frame until the count reaches
            // DETECT_PHOTO_CNT; with a limit of 3, the third failure leaves detecting true and
            // calls onDetectLimitReached.
            FaceController.searchFaces(TAG + sessionId, photo, new ApiCallback() {
                @Override
                public void success(ApiRespondData resultData) {
                    stopPreview();
                }

                @Override
                public void error(ApiRespondData apiRespondData) {
                    LogUtil2.printLong("识别失败111");
                    detecting = false;
                    index++;
                    if (index >= FaceController.DETECT_PHOTO_CNT) {
                        detecting = true;
                        if (resultListener != null) {
                            resultListener.onDetectLimitReached();
                        }
                    }
                }

            });
        } else {
            // No usable face, so a later frame may be tried.
            detecting = false;
        }

    }

    /**
     * Converts an NV21 frame to a bitmap of the widened face area, trying RenderScript first on
     * newer platforms and JPEG compression otherwise or as a fallback. It returns null if every
     * route fails.
     */
    public Bitmap yuvToCroppedBitmap(byte[] data, int w, int h, Rect originalRect) {
        LogUtil2.printLong("originalRect = " + originalRect);
        Bitmap bitmap = null;
        YuvImage yuvImage = null;
        ByteArrayOutputStream baos = null;
        try {
            yuvImage = new YuvImage(data, ImageFormat.NV21, w, h, null);
            LogUtil2.printLong("yuvImage = " + w + " " + h);
            if (yuvImage == null) return null;
            baos = new ByteArrayOutputStream();
            // widen the face box by a third of its size on each side, clamped to the 1280x720 preview
            Rect newRect = originalRect;
            // newRect is the same object as originalRect, so the widened, clamped box is what the
            // later crop calls receive. Example: a 300x300 box at (400,200) grows by 100 on each
            // side to (300,100)-(800,600).
            newRect.inset(-newRect.width() / 3, -(newRect.height()) / 3);
            if (newRect.left < 0) {
                newRect.left = 0;
            }
            if (newRect.right > 1280) {
                newRect.right = 1280;
            }
            if (newRect.top < 0) {
                newRect.top = 0;
            }
            if (newRect.bottom > 720) {
                newRect.bottom = 720;
            }
            LogUtil2.printLong("cutRect = " + newRect);
            // Maps preview coordinates to the frame size; for the 1280x720 frames that detectFace
            // passes, the values stay the same.
            newRect.left = newRect.left * w / 1280;
            newRect.right = newRect.right * w / 1280;
            newRect.top = newRect.top * h / 720;
            newRect.bottom = newRect.bottom * h / 720;
            // Below API 17 only the JPEG route is used; from API 17 on, RenderScript is tried
            // first and the JPEG route is used if it throws.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                bitmap = decodeYuvBitmap(data, w, h, originalRect, bitmap, yuvImage, baos);
            } else {
                try {
                    bitmap = ImageFileUtils.renderScriptYuvToBitmap(this.activity, w, h, data);
                    bitmap = ImageFileUtils.cropBitmap(originalRect, bitmap);
                    LogUtil2.printLong("renderScript success");
                } catch (Exception e) {
                    LogUtil2.printLong("renderScript fail");
                    e.printStackTrace();
                    bitmap = decodeYuvBitmap(data, w, h, originalRect, bitmap, yuvImage, baos);
                }
            }
        } catch (Exception ex) {
            // Any other failure is logged, and the method returns whatever bitmap it has built so
            // far, possibly null.
            LogUtil2.logException(ex);
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception ex) {
                LogUtil2.logException(ex);
            }
        }
        return bitmap;
    }

    /**
     * Tries YuvImage JPEG compression of just the rectangle; if that throws, it converts the whole
     * frame with ImageFileUtils.yuvToBitmap and crops the result.
     */
    private Bitmap decodeYuvBitmap(byte[] data, int w, int h, Rect originalRect, Bitmap bitmap, YuvImage yuvImage, ByteArrayOutputStream baos) {
        try {
            bitmap = compressYuvToBitmap(originalRect, bitmap, yuvImage, baos);
            LogUtil2.printLong("yuv2BitmapSystemApi success");
        } catch (Exception e2) {
            LogUtil2.printLong("yuv2BitmapSystemApi fail");
            e2.printStackTrace();
            bitmap = ImageFileUtils.cropBitmap(originalRect, ImageFileUtils.yuvToBitmap(data, w, h));
        }
        return bitmap;
    }

    private Bitmap compressYuvToBitmap(Rect originalRect, Bitmap bitmap, YuvImage yuvImage, ByteArrayOutputStream baos) {
        // The JPEG at quality 80 covers only the rectangle and is decoded straight back; the
        // stream is new, so it holds only this image.
        yuvImage.compressToJpeg(originalRect, 80, baos);
        bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
        return bitmap;
    }

    public void takePhoto(String path) {
        LogUtil2.printLong("takePhoto");
        // If the camera is not open, nothing is captured and no callback fires; otherwise
        // onPhotoSaved gets the path that the helper reports.
        if (mCameraHelper == null || !mCameraHelper.isCameraOpened()) {
            LogUtil2.printLong("sorry,camera open failed");
            return;
        }

        mCameraHelper.capturePicture(path, new AbstractUVCCameraHandler.OnCaptureListener() {
            @Override
            public void onCaptureResult(String savePath) {
                Log.i(TAG, "save path：" + savePath);
                if (resultListener != null) {
                    resultListener.onPhotoSaved(savePath);
                }
            }
        });
    }

    @Override
    public void stopPreview() {
        LogUtil2.logError(TAG, "stopPreview");
        // Cancels a pending start, stops the preview only if it is running, and ends the session
        // by nulling sessionId and clearing detecting.
        startPending = false;

        if (previewing && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
        }
        sessionId = null;
        detecting = false;
    }

    @Override
    public int getStatus() {
        // Returns 0 when the helper is released, 2 while a session id exists (set by startPreview
        // or resetSession, cleared by stopPreview), and 1 otherwise.
        return mCameraHelper.isReleased() ? 0 : (sessionId != null ? 2 : 1);
    }

    @Override
    public void attachCamera() {
        // register usb event broadcast
        LogUtil2.printLong("attach");
        // Resets previewing and isRequest so the next device attach asks for permission again;
        // pair this call with detach.
        previewing = false;
        isRequest = false;

        if (mCameraHelper != null) {
            mCameraHelper.registerUSB();
        }
    }

    @Override
    public void detach() {
        LogUtil2.printLong("detach");
        if (mCameraHelper != null) {
            mCameraHelper.unregisterUSB();
            mCameraHelper.release();
        }
    }

    @Override
    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        LogUtil2.printLong("surfaceCreated");
        // The preview starts here only if the camera is already open; otherwise a start deferred
        // through startPending completes in onOpen.
        if (!previewing && mCameraHelper.isCameraOpened()) {
            startCameraPreview();
        }
        if (!busRegistered) {
            BusProvider.getInstance().register(this);
            busRegistered = true;
        }
        if (!photoMode) {
            if (faceEngine == null) {
                faceEngine = new AFD_FSDKEngine();
                error = faceEngine.AFD_FSDK_InitialFaceEngine("YOUR_ARCSOFT_APP_ID", "YOUR_ARCSOFT_SDK_KEY", 5, 16, 5);
                LogUtil2.logError("com.arcsoft", "AFD_FSDK_InitialFaceEngine = " + error.getCode());
            }
        }
    }

    @Override
    public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {
        LogUtil2.printLong("onSurfaceChanged view = " + view);
    }

    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        LogUtil2.printLong("surfaceDestroyed");
        // Undoes onSurfaceCreated: releases the engine, which exists only outside photo mode,
        // stops a running preview and leaves the bus.
        if (!photoMode) {
            releaseFaceEngine();
        }
        if (previewing && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
        }

        if (busRegistered) {
            BusProvider.getInstance().unregister(this);
            busRegistered = false;
        }

    }

    @Override
    public void onOpen() {
        LogUtil2.logError(TAG, "onOpen");
        // Completes a start that startCameraPreview deferred because the camera was not yet open.
        if (startPending) {
            startPending = false;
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
    }

    @Override
    public void onSupportedSize(List<Size> lists) {
    }

    /**
     * Handles USB device events once attachCamera has registered them: an attach asks for
     * permission on the first device once, and a detach closes the camera if permission had been
     * asked.
     */
    private UVCCameraHelper.OnMyDevConnectListener devConnectListener = new UVCCameraHelper.OnMyDevConnectListener() {

        @Override
        public void onAttachDev(UsbDevice device) {
            LogUtil2.printLong("onAttachDev");
            // request open permission(must have)
            if (mCameraHelper == null || mCameraHelper.getUsbDeviceCount() == 0) {
                LogUtil2.printLong("check no usb camera");
                return;
            }

            // Repeated attach events do not ask again until attachCamera or a device detach resets
            // isRequest.
            if (!isRequest) {
                isRequest = true;
                if (mCameraHelper != null) {
                    mCameraHelper.requestPermission(0);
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
}

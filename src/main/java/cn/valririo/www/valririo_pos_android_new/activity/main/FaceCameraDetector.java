/*
 * Runs face detection on a live camera preview and sends a cropped face image to a remote search
 * once a large, centred face appears. The surface callbacks create and release the ArcSoft
 * detection engine, while startPreview opens a camera, picks a frame size and installs a frame
 * callback that, at most once per 150 ms, hands a frame to detectFace on a new thread. The
 * volatile searching flag is the shared gate on that path: it is raised while a frame is checked
 * or a search is pending, and lowered to let the next frame through. Search success stops the
 * preview, and each failure counts toward FaceController.DETECT_PHOTO_CNT, after which detection
 * stays blocked and the listener is told.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import cn.valririo.www.http.faceDetect.FaceController;
import cn.valririo.www.http.request.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.valririo_pos_android_new.Defaults;
import cn.valririo.www.util.ListUtil;

import com.arcsoft.facedetection.AFD_FSDKEngine;
import com.arcsoft.facedetection.AFD_FSDKError;
import com.arcsoft.facedetection.AFD_FSDKFace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FaceCameraDetector implements SurfaceHolder.Callback, CameraControl {
    public static final String TAG = "af";
    private Camera camera;
    private SurfaceHolder surfaceHolder = null;
    private Camera.Size pictureSize = null;
    /**
     * While true, new detection threads are not started. It is set while a frame is being checked,
     * while a face search awaits its callback, and once the attempt limit is reached.
     */
    private volatile boolean searching = false;
    /**
     * Time of the last frame that passed the 150 ms gate; only the preview callback writes it.
     */
    private long lastFrameTime = 0;
    /**
     * Non-null while a session is active. getStatus reports it, and it is appended to TAG to form
     * the key for each face search.
     */
    private String sessionId;
    /**
     * Number of failed searches in this session, compared with FaceController.DETECT_PHOTO_CNT.
     */
    private int index = 0;
    private CameraControl.ResultListener statusListener;

    static public String pendingTag;

    /**
     * Preferred 1280x720 size, built from the open camera so it can be matched with equals against
     * the supported list.
     */
    private Camera.Size targetSize;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil2.printLong("surfaceCreated");
        surfaceHolder = holder;
        BusProvider.getInstance().register(this);
        //公用的fdEngine 发起人脸检测
        faceEngine = new AFD_FSDKEngine();
        // The engine exists only between this call and surfaceDestroyed, and detectFace returns
        // early on a null engine, so frames outside that window are ignored.
        lastError = faceEngine.AFD_FSDK_InitialFaceEngine("YOUR_ARCSOFT_APP_ID", "YOUR_ARCSOFT_FD_SDK_KEY", 5,
                16, 5);
        LogUtil2.logError("com.arcsoft", "AFD_FSDK_InitialFaceEngine = " + lastError.getCode());
    }

    @Override
    public void init() {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil2.printLong("surfaceChanged");
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setJpegQuality(100);
            // Writes the current preview size back as both preview and picture size, so the two
            // stay equal.
            int previewHeight = parameters.getPreviewSize().height;
            int previewWidth = parameters.getPreviewSize().width;
            parameters.setPreviewSize(previewWidth, previewHeight);
            parameters.setPictureSize(previewWidth, previewHeight);
            camera.setParameters(parameters);
        }
    }

    @Override
    public void attachCamera() {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil2.printLong("surfaceDestroyed");
        // releaseEngine is synchronized like detectFace, so it waits for a detection in progress
        // before nulling the engine.
        releaseEngine();
        stopPreview();
        BusProvider.getInstance().unregister(this);
    }

    private synchronized void releaseEngine() {
        lastError = faceEngine.AFD_FSDK_UninitialFaceEngine();//FD 销毁
        LogUtil2.logError(TAG, "AFD_FSDK_UninitialFaceEngine =" + lastError.getCode());
        faceEngine = null;
    }

    @Override
    public void detach() {

    }

    @Override
    public void startPreview() {
        LogUtil2.logError(TAG, "startPreview");
        // Each start begins a new session, with the attempt count cleared and a fresh timestamp as
        // the id.
        index = 0;
        sessionId = "" + System.currentTimeMillis();
        // With a limit of zero no attempt is allowed, so detection is blocked from the start and
        // the listener is told at once.
        if (FaceController.DETECT_PHOTO_CNT == 0) {
            searching = true;
            if (statusListener != null) {
                statusListener.onDetectLimitReached();
            }
        } else {
            searching = false;
        }
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            LogUtil2.printLong("numberOfCameras...." + cameraCount);
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                // The only camera is always used. Otherwise a camera is taken only when
                // shouldMirror is false, which means the first front camera when
                // Defaults.enableScale is set and the first non-front camera when it is not.
                if (cameraCount == 1 || !shouldMirror(cameraInfo)) {
                    camera = Camera.open(i);
                    if (camera != null) {
                        targetSize = camera.new Size(1280, 720);

                        Camera.Parameters params = camera.getParameters();
                        List<Camera.Size> supportedPictureSizes = params.getSupportedPictureSizes();
                        // Keeps only sizes valid for both picture and preview, because the chosen
                        // size is applied to both.
                        supportedPictureSizes.retainAll(params.getSupportedPreviewSizes());
                        boolean support1280 = supportedPictureSizes.contains(targetSize);
                        if (support1280) {
                            pictureSize = targetSize;
                        } else {
                            // Picks the size whose aspect ratio is nearest 16:9. Ties go to the
                            // width nearest 1280, then to the larger width.
                            for (Camera.Size size : supportedPictureSizes) {
                                if (pictureSize == null) {
                                    pictureSize = size;
                                } else {
                                    // Ratios are width*100/height in integer maths, where 177 is
                                    // 1280*100/720. 1920x1080 gives 177, a distance of 0, and
                                    // 1280x960 gives 133, a distance of 44, so 1920x1080 wins.
                                    int spCompare = Math.abs(size.width * 100 / size.height - 177) - Math.abs(pictureSize.width * 100 / pictureSize.height - 177);
                                    if (spCompare < 0) {
                                        pictureSize = size;
                                    } else if (spCompare == 0) {
                                        int dCompare = Math.abs(size.width - 1280) - Math.abs(pictureSize.width - 1280);
                                        if (dCompare < 0) {
                                            pictureSize = size;
                                        } else if (dCompare == 0 && size.width > pictureSize.width) {
                                            pictureSize = size;
                                        }
                                    }
                                }
                            }
                        }

                        LogUtil2.printLong("nearSize = " + pictureSize.width + "X" + pictureSize.height);
                        // Preview frames take these dimensions, which detectFace passes to the
                        // engine as the frame size.
                        params.setPreviewSize(pictureSize.width, pictureSize.height);
                        params.setPictureSize(pictureSize.width, pictureSize.height);

                        //设置聚焦
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        if (params.getSupportedFocusModes().contains(
                                Camera.Parameters.FOCUS_MODE_AUTO)) {
                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }
                        params.setRecordingHint(true);
                        camera.setParameters(params);

                        camera.setPreviewDisplay(surfaceHolder);
                        camera.setDisplayOrientation(0);
                        camera.setPreviewCallback(new Camera.PreviewCallback() {
                            @Override
                            public void onPreviewFrame(final byte[] data, final Camera camera) {
                                //150ms 检测一次
                                if (System.currentTimeMillis() - lastFrameTime > 150) {
                                    if (!searching) {
                                        // Each check runs on its own thread so the camera callback
                                        // returns quickly; detectFace being synchronized runs them
                                        // one at a time.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                detectFace(data, camera);
                                            }
                                        }).start();
                                    }
                                    // Updated whether or not a thread was started, so even while
                                    // searching, checks stay at least 150 ms apart.
                                    lastFrameTime = System.currentTimeMillis();
                                }
                            }
                        });
                        camera.startPreview();
                        // Stops at the first camera that opened and was configured.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AFD_FSDKEngine faceEngine;
    private AFD_FSDKError lastError;
    /**
     * Centring divisor: a face centre within width/5 or height/5 of an edge is rejected.
     */
    public static int MARGIN_MIN_DIV = 5;
    /**
     * Minimum face width as a fraction of frame width.
     */
    public static double THRESHOLD_CAPTURE_WIDTH_DIV = 0.15;

    /**
     * 识别人脸
     */
    private synchronized void detectFace(byte[] data, Camera camera) {
        if (data == null) return;
        if (camera == null) return;
        if (faceEngine == null) {
            return;
        }

        // A frame thread queued on the lock may find a detection or search already under way.
        if (searching) return;

        // Raised before the slow engine call so other frames are skipped meanwhile.
        searching = true;
        //检测 (NV21)
        List<AFD_FSDKFace> listFaces = new ArrayList<>();
        lastError = faceEngine.AFD_FSDK_StillImageFaceDetection(data, pictureSize.width,
                pictureSize.height, 2050, listFaces);

        // stopPreview may have run during detection, clearing camera and searching; in that case
        // the result is dropped.
        if (this.camera == null || !searching) return;

        if (ListUtil.isNotEmpty(listFaces)) {
            //是否符合识别条件
            AFD_FSDKFace face = listFaces.get(0);
            LogUtil2.logError(TAG, "Face:" + face.toString());
            // Size rule: in a 1280-wide frame, a face narrower than 0.15 × 1280 = 192 px is
            // rejected.
            Rect originalRect = face.getRect();
            //是否够大
            if (originalRect.width() < THRESHOLD_CAPTURE_WIDTH_DIV * pictureSize.width) {
                LogUtil2.logError(TAG, "Face TOO SMALL!");
            } else {
                //是否在中央
                boolean isHorizonGood = originalRect.centerX() <= pictureSize.width / MARGIN_MIN_DIV
                        || originalRect.centerX() >= pictureSize.width * (MARGIN_MIN_DIV - 1) / MARGIN_MIN_DIV;
                // Together with the horizontal test, this accepts only a centre strictly inside
                // the middle three fifths on both axes. For 1280x720, centerX must lie between 256
                // and 1024, and centerY between 144 and 576.
                boolean isVerticalGood = originalRect.centerY() <= pictureSize.height / MARGIN_MIN_DIV
                        || originalRect.centerY() >= pictureSize.height * (MARGIN_MIN_DIV - 1) / MARGIN_MIN_DIV;
                if (isHorizonGood || isVerticalGood) {
                    LogUtil2.logError(TAG, "Face POSITION ERROR!");
                } else {
                    LogUtil2.logError(TAG, "Face DETECTING!");
                    //截取人脸头像
                    Bitmap bitmap = cropFaceBitmap(data, camera, originalRect);
                    //搜索人脸
                    FaceController.searchFaces(TAG + sessionId, bitmap, new ApiCallback() {
                        @Override
                        public void success(ApiRespondData respondData) {
                            // stopPreview releases the camera, clears the session and lowers
                            // searching.
                            stopPreview();
                        }

                        @Override
                        public void error(ApiRespondData respondData) {
                            LogUtil2.printLong("识别失败111");
                            // A failed search reopens detection unless this failure reaches the
                            // limit. With a limit of 3, the third failure leaves searching true
                            // and notifies the listener.
                            searching = false;
                            index++;
                            if (index >= FaceController.DETECT_PHOTO_CNT) {
                                searching = true;
                                if (statusListener != null) {
                                    statusListener.onDetectLimitReached();
                                }
                            }
                        }
                    });
                    // Leaves searching true so no other frame is checked until the search callback
                    // answers.
                    return;
                }
            }
        }
        // No face, or one too small or off-centre: reopen detection for the next frame.
        searching = false;
        return;
    }

    /**
     * Returns the face region enlarged and encoded through JPEG, or null if encoding throws. The
     * passed rect is changed in place.
     */
    public Bitmap cropFaceBitmap(byte[] data, Camera camera, Rect originalRect) {
        //截取人脸头像
        Bitmap bitmap = null;
        LogUtil2.printLong("originalRect = " + originalRect);
        // The frame bytes are laid out at the camera's current preview size, read here.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
            LogUtil2.printLong("yuvImage = " + size.width + " " + size.height);
            if (yuvImage != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Grows each side by a third of the size. A 300x300 rect at (400,200) becomes
                // 500x500 starting at (300,100).
                originalRect.inset(-originalRect.width() / 3, -originalRect.height() / 3);//各扩展三分之一
                // These four checks keep the enlarged rect within the pictureSize frame.
                if (originalRect.left < 0) {
                    originalRect.left = 0;
                }
                if (originalRect.right > pictureSize.width) {
                    originalRect.right = pictureSize.width;
                }
                if (originalRect.top < 0) {
                    originalRect.top = 0;
                }
                if (originalRect.bottom > pictureSize.height) {
                    originalRect.bottom = pictureSize.height;
                }

                LogUtil2.printLong("cutRect = " + originalRect);
                //预览可能会被裁减
                int left = originalRect.left * size.width / pictureSize.width;
                int right = originalRect.right * size.width / pictureSize.width;
                int top = originalRect.top * size.height / pictureSize.height;
                int bottom = originalRect.bottom * size.height / pictureSize.height;
                originalRect.set(left, top, right, bottom);
                // Encodes only the rect region at quality 80, then decodes those bytes into the
                // Bitmap.
                yuvImage.compressToJpeg(originalRect, 80, bos);// 将yuvImage压缩到流中
                bitmap = BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.size());//压缩到流后转成bitmap
                bos.close();
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
        return bitmap;
    }

    @Override
    public void stopPreview() {
        LogUtil2.logError(TAG, "stopPreview");
        if (camera != null) {
            try {
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The callback is removed before release so no new frame is handed out after the
            // camera is gone.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Clearing sessionId makes getStatus return 1, and lowering searching lets a later session
        // detect.
        sessionId = null;
        searching = false;
    }

    @Override
    public int getStatus() {
        // Returns 2 while a session is active, and 1 otherwise.
        if (sessionId != null) {
            return 2;
        }
        return 1;
    }

    @Override
    public void resetSession(boolean forceStart) {
        // Starts a new session on the already open camera. forceStart true allows detection even
        // when the limit is zero.
        index = 0;
        sessionId = "" + System.currentTimeMillis();
        searching = false;
        if (!forceStart && FaceController.DETECT_PHOTO_CNT == 0) {
            searching = true;
            if (statusListener != null) {
                statusListener.onDetectLimitReached();
            }
        }
    }

    @Override
    public void setResultListener(ResultListener statusListener) {
        this.statusListener = statusListener;
    }

    private boolean shouldMirror(Camera.CameraInfo cameraInfo) {
        boolean shouldMirror = false;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            shouldMirror = true;
        }
        // Front-facing XOR enableScale. A front camera gives false only when enableScale is true,
        // and a back camera gives false only when it is false.
        return Defaults.enableScale ^ shouldMirror;
    }

}

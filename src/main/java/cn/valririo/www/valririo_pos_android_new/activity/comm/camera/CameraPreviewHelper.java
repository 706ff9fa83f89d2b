/*
 * Opens a device camera, chooses its picture size, and shows its preview in the SurfaceHolder it
 * receives as that holder's callback. surfaceCreated stores the holder and registers with the
 * event bus; surfaceDestroyed stops the camera and unregisters. startPreview therefore has a
 * holder to draw into only after surfaceCreated. takePhoto asks the open camera for a JPEG, writes
 * the bytes to the given path and then notifies PhotoTakenCallback. stopPreview releases the
 * camera and clears the field, so the next startPreview opens it again and takePhoto does nothing
 * in between.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.valririo_pos_android_new.Defaults;
import cn.valririo.www.util.ImageFileUtils;

import java.io.IOException;
import java.util.List;

/**
 * 摄像头预览帮助类
 */
public class CameraPreviewHelper implements SurfaceHolder.Callback {
    public static final String TAG = "a";
    private Camera camera;
    /**
     * Chosen picture size. It is never reset, so a later startPreview compares candidates against
     * the earlier choice.
     */
    private Camera.Size pictureSize = null;
    private Camera.Size targetSize;

    /**
     * Null until surfaceCreated runs.
     */
    private SurfaceHolder surfaceHolder = null;
    private PhotoTakenCallback photoCallback;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil2.printLong("surfaceCreated");
        surfaceHolder = holder;
        BusProvider.getInstance().register(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil2.printLong("surfaceChanged");
        // Acts only while a camera is open; the width and height passed in are ignored and
        // replaced below.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setJpegQuality(100);

            // Sets the picture size to the current preview size, which replaces the size
            // startPreview chose, and leaves the preview size unchanged.
            height = parameters.getPreviewSize().height;
            width = parameters.getPreviewSize().width;
            parameters.setPreviewSize(width, height);

            parameters.setPictureSize(width, height);

            camera.setParameters(parameters);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil2.printLong("surfaceDestroyed");
        stopPreview();
        BusProvider.getInstance().unregister(this);
    }

    public boolean startPreview() {
        LogUtil2.logError(TAG, "startPreview");
        try {
            Camera.CameraInfo ci = new Camera.CameraInfo();
            int num = Camera.getNumberOfCameras();
            LogUtil2.printLong("numberOfCameras...." + num);
            for (int i = 0; i < num; i++) {
                Camera.getCameraInfo(i, ci);
                // With only one camera, it is opened whichever way it faces. Otherwise the first
                // camera that fails matchesFacing is opened, and if none qualifies the loop ends
                // and false is returned.
                if (num == 1 || !matchesFacing(ci)) {
                    camera = Camera.open(i);
                    if (camera != null) {
                        // 1920 * 9 / 16 is 1080, so the preferred size is 1920x1080. Camera.Size
                        // equality compares width and height, so contains finds an equal entry.
                        targetSize = camera.new Size(1920, 1920 * 9 / 16);

                        Camera.Parameters parameters = camera.getParameters();
                        List<Camera.Size> result = parameters.getSupportedPictureSizes();
                        if (result.contains(targetSize)) {
                            pictureSize = targetSize;
                        } else {
                            // 选择宽高比最接近 16:9 的尺寸，其次宽度最接近 1920，再其次宽度更大
                            for (Camera.Size size : result) {
                                if (pictureSize == null) {
                                    pictureSize = size;
                                } else {
                                    // Aspect ratio is compared as the integer width*100/height
                                    // against 16*100/9, which is 177. For example, 1280x720 gives
                                    // 177, a difference of 0, while 640x480 gives 133, a
                                    // difference of 44, so 1280x720 is kept.
                                    int rate = (Math.abs(size.width * 100 / size.height - 16 * 100 / 9)
                                            - Math.abs(pictureSize.width * 100 / pictureSize.height - 16 * 100 / 9));
                                    if (rate < 0) {
                                        pictureSize = size;
                                    } else if (rate == 0) {
                                        // On equal aspect the width nearer 1920 wins; for example,
                                        // 1280 (640 away) beats 960 (960 away).
                                        int rate2 = Math.abs(size.width - 1920) - Math.abs(pictureSize.width - 1920);
                                        if (rate2 < 0) {
                                            pictureSize = size;
                                        } else if (rate2 == 0) {
                                            // When two widths are the same distance from 1920,
                                            // such as 1600 and 2240, the wider size is kept.
                                            pictureSize = size.width > pictureSize.width ? size : pictureSize;
                                        }
                                    }
                                }
                            }
                        }
                        LogUtil2.printLong("nearSize = " + pictureSize.width + "X" + pictureSize.height);

                        // The preview uses the same size only if the camera supports it as a
                        // preview size; otherwise the current preview size stays.
                        if (parameters.getSupportedPreviewSizes().contains(pictureSize))
                            parameters.setPreviewSize(pictureSize.width, pictureSize.height);
                        parameters.setPictureSize(pictureSize.width, pictureSize.height);
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        parameters.setRecordingHint(true);
                        camera.setParameters(parameters);

                        camera.setPreviewDisplay(surfaceHolder);
                        camera.setDisplayOrientation(0);
                        camera.startPreview();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void takePhoto(final String path) {
        LogUtil2.printLong("takePhoto");
        if (camera != null) {
            // Only the JPEG callback is given; the shutter and raw callbacks are null.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    try {
                        ImageFileUtils.saveBytes(data, path);

                        // The callback runs only after saveBytes returns without throwing; if the
                        // save fails, the error is printed and the caller is not notified.
                        if (photoCallback != null) {
                            photoCallback.onPhotoTaken();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void stopPreview() {
        LogUtil2.logError(TAG, "stopPreview");
        if (camera != null) {
            try {
                // A failure to detach the display is only printed, so the camera is still stopped
                // and released.
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Clearing the field makes surfaceChanged, takePhoto and a second stopPreview do
            // nothing until startPreview opens a camera again.
            camera = null;
        }
    }

    private boolean matchesFacing(Camera.CameraInfo cameraInfo) {
        boolean isFront = (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        // With Defaults.enableScale set, a camera matches when it is not front-facing, so
        // startPreview opens a front camera. Without it, front cameras match, so a non-front
        // camera is opened.
        return Defaults.enableScale ? !isFront : isFront;
    }

    public void setPhotoCallback(PhotoTakenCallback photoCallback) {
        this.photoCallback = photoCallback;
    }

    public interface PhotoTakenCallback {
        void onPhotoTaken();
    }
}

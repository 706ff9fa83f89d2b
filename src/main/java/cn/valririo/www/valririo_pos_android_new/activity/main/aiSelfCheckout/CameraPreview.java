/*
 * Opens one camera, shows its preview on a surface, and samples preview frames to detect when the
 * scene stops moving. It takes the only camera, or else the first back-facing one. Each sampled
 * NV21 frame is compressed to JPEG and decoded to a Bitmap. That Bitmap is compared by image hash
 * with the previous sample: a large Hamming distance marks motion, and a later near-identical
 * frame tells the listener the scene has settled. The newest sample stays in referenceBitmap,
 * which sendPicture hands to the listener. startPreview uses the holder stored by surfaceCreated,
 * and surfaceDestroyed releases everything through stopPreview.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiSelfCheckout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import cn.valririo.www.imageupload.ProductImageUploader;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.valririo_pos_android_new.activity.aiCloud.ImageHash;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CameraPreview implements SurfaceHolder.Callback , CameraPreviewContract {
    public static final String TAG = "a";
    private Camera camera;
    private SurfaceHolder surfaceHolder = null;
    /**
     * Time in ms of the last sampled frame; it gates sampling to one frame per 200 ms and is also
     * used by the one-second freshness check in sendPicture.
     */
    private long lastFrameTime = 0;
    /**
     * After the first sample this always holds the newest sampled frame, so it is both the
     * comparison baseline and the picture sent.
     */
    private Bitmap referenceBitmap = null;// 用于计算差异的参考Bitmap
    private ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();  // 用于存储JPEG格式的数据流
    /**
     * Set when a sample differs by more than the lightLevel threshold; cleared only when a later
     * sample differs by fewer than 3 bits.
     */
    private boolean inMotion = false;
    CameraPreviewContract.PictureListener listener;
    /**
     * Static, so it is shared by all instances; it is set each time sendPicture succeeds.
     */
    public static long lastPictureTime;


    @Override
    public void setListener(CameraPreviewContract.PictureListener listener) {
        this.listener = listener;
    }

    @Override
    public void detach() {

    }

    @Override
    public void setPreviewEnabled(boolean enable) {

    }

    @Override
    public void resetState() {

    }


    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        LogUtil2.printLong("jcs---->CameraPreview....surfaceCreated");
        this.surfaceHolder = surfaceHolder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
        LogUtil2.printLong("jcs---->CameraPreview....surfaceChanged");
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setJpegQuality(100);
            // Reads the preview size already applied and reuses it as the picture size, so
            // captured pictures match the preview dimensions.
            int height = parameters.getPreviewSize().height;
            int width = parameters.getPreviewSize().width;
            parameters.setPreviewSize(width, height);
            parameters.setPictureSize(width, height);

            camera.setParameters(parameters);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        LogUtil2.printLong("jcs---->CameraPreview....surfaceDestroyed");
        stopPreview();
    }

    @Override
    public void startPreview() {
        LogUtil2.logError(TAG, "....startPreview");

        try {
            //Android设备可能有多个摄像头，通过Camera.getNumberOfCameras()查询设备上的摄像头数量
            //这里在for循环中打开第一个符合条件的摄像头
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraNum = Camera.getNumberOfCameras();
            LogUtil2.printLong("numberOfCameras...." + cameraNum);

            for (int i = 0; i < cameraNum; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                LogUtil2.printLong("jcs---->CameraPreview=" + cameraNum + ",cameraInfo.facing=" + cameraInfo.facing);

                // The loop returns after the first camera it opens, so at most one camera is held.
                if (cameraNum == 1 || (cameraInfo.facing==Camera.CameraInfo.CAMERA_FACING_BACK)) {  //判断是否是后置摄像头
                    //Camera.open(i)方法返回的是与指定摄像头ID相关联的Camera类的实例。
                    camera = Camera.open(i);

                    if (camera != null) {
                        // 设置相机参数
                        Camera.Parameters parameters = camera.getParameters();
                        // Asks for the uploader's target size for both preview and still pictures,
                        // before the callback that reads the preview size back.
                        parameters.setPreviewSize(ProductImageUploader.TARGET_WIDTH, ProductImageUploader.TARGET_HEIGHT);
                        parameters.setPictureSize(ProductImageUploader.TARGET_WIDTH, ProductImageUploader.TARGET_HEIGHT);
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameters);
                        camera.setPreviewDisplay(surfaceHolder);
                        // 设置预览为横屏
                        camera.setDisplayOrientation(0);
                        camera.setPreviewCallback(new Camera.PreviewCallback() {
                            @Override
                            public void onPreviewFrame(byte[] data, Camera arg1) {
                                LogUtil2.logError(TAG, "onPreviewFrame");
                                // Example: if the last sample was at 1000 ms, a frame at 1150 ms
                                // is skipped and a frame at 1210 ms is processed.
                                if ((System.currentTimeMillis() - lastFrameTime) > 200) {   //控制每秒获取次数
                                    lastFrameTime = System.currentTimeMillis();
                                    // Clears the previous frame's bytes so the stream holds only
                                    // this frame's JPEG.
                                    jpegStream.reset();
                                    // The size is read from the live parameters so the NV21 buffer
                                    // is interpreted with the dimensions the camera actually uses.
                                    Camera.Size size = camera.getParameters().getPreviewSize();
                                    YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
                                    image.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, jpegStream);
                                    if (referenceBitmap != null) {  //计算两个图像的汉明距离
                                        // The old hash must be taken before referenceBitmap is
                                        // overwritten by the new frame.
                                        String oldBitmapHash = ImageHash.computeHash(referenceBitmap);
                                        referenceBitmap = BitmapFactory.decodeByteArray(jpegStream.toByteArray(), 0, jpegStream.size());
                                        String newBitmapHash = ImageHash.computeHash(referenceBitmap);
                                        int diffNum = ImageHash.hammingDistance(oldBitmapHash, newBitmapHash);
                                        LogUtil2.printLong("jcs---->diffNum=" + diffNum);
                                        // Example with a threshold of 5: distances 9, 4, 1 first
                                        // set inMotion, then leave it unchanged, then fire the
                                        // stable event.
                                        if (diffNum > SelfSaleMainActivity.lightLevel) {
                                            inMotion = true;
                                        } else {
                                            // Distances from 3 up to the threshold leave the state
                                            // as it is, so a single small change does not end a
                                            // motion period.
                                            if (inMotion == true && diffNum < 3) {
                                                inMotion = false;
                                                // onScreenStable fires only on the motion-to-stable
                                                // transition and only while touch is enabled;
                                                // inMotion is cleared in either case.
                                                if (SelfSaleMainActivity.touchEnabled) {
                                                    listener.onScreenStable();
                                                }
                                                LogUtil2.printLong("jcs---->画面相对稳定");
                                            }
                                        }
                                    } else {
                                        referenceBitmap = BitmapFactory.decodeByteArray(jpegStream.toByteArray(), 0, jpegStream.size());// 首次运行时将当前帧设置为参考帧
                                    }
                                    try {
                                        jpegStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });

                        camera.startPreview();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopPreview() {
        LogUtil2.logError(TAG, "....stopPreview");
        if (camera != null) {
            try {
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The callback is removed before stop and release, so onPreviewFrame does not run
            // against a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Once this is null, sendPicture returns false and surfaceChanged does nothing until
            // startPreview opens a camera again.
            camera = null;
        }
        if (referenceBitmap != null) {
            if (!referenceBitmap.isRecycled()) {
                referenceBitmap.recycle();
            }
            // With no reference, the next sampled frame after a restart becomes a fresh baseline
            // and is not compared with an old scene.
            referenceBitmap = null;
        }
    }

    @Override
    public boolean sendPicture() {
        // 将最近一帧预览图交给监听器
        if ((camera != null) && (System.currentTimeMillis() - lastFrameTime) <= 1000) {  //只有相机已打开且最近1秒内有预览帧时才发送图片
            lastPictureTime = System.currentTimeMillis();
            LogUtil2.logError(TAG, "getpicture");
            // The listener gets the live reference object, which is replaced by the next sample
            // and recycled by stopPreview.
            if (referenceBitmap != null)
                listener.onPictureReady(referenceBitmap);

            return true;
        }

        return false;
    }
}

/*
 * Manages images for product identification: saving scaled photos and face shots to fixed local
 * paths, uploading files by HTTP PUT on a new background thread, and posting base64 JPEGs to a
 * configured cloud engine. The identification config is read from OptionStore on every call, so an
 * edited value applies at once, and a missing or unparsable value counts as no config. Uploads
 * report through UpCompleteListener, which upload adapts to this class's UploadCallback. The local
 * paths are static and mutable, so all callers share them, and each new photo overwrites the last.
 */
package cn.valririo.www.imageupload;

import android.graphics.Bitmap;
import android.util.Base64;

import com.upyun.library.listener.UpCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.hang.OptionStore;
import cn.valririo.www.hang.PathConfig;
import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.ApiUrlConfig;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.ImageFileUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.ProductIdentificationConfig;

/**
 * AI 识别用的图片：拍照缩放后的暂存、采集标注的本地目录、上传到图片空间，以及送云端识别。
 * <p>
 * 上传把本地文件以 HTTP PUT 放到门店图片地址下的远程路径（ApiUrlConfig.getStoreImageUrl() + 路径），
 * 在后台线程里进行，完成后回调。云端识别的配置（ProductIdentificationConfig）以 JSON 保存在设置里。
 */
public class ProductImageUploader {

    /** 送识别、采集的图片尺寸 */
    public static int TARGET_WIDTH = 640;
    /**
     * Not final: changing width or height alters every later resize.
     */
    public static int TARGET_HEIGHT = 480;

    /** 识别配置在设置里的键 */
    public static final String IDENTIFICATION_CONFIG_KEY = "productIdentificationConfig";
    /** 未配置时的识别置信度门槛（百分比） */
    private static final int DEFAULT_THRESHOLD = 70;

    /**
     * Fixed names under PathConfig.ROOT_PATH, so resizedPhotoPath and facePhotoPath only ever hold
     * the latest photo.
     */
    public static String labelDir = PathConfig.ROOT_PATH + "/aiLabel";
    public static String newLabelDir = PathConfig.ROOT_PATH + "/aiNewLabel";
    public static String cutoutDir = PathConfig.ROOT_PATH + "/aiCutout";
    public static String resizedPhotoPath = PathConfig.ROOT_PATH + "/aiResized.jpg";
    public static String facePhotoPath = PathConfig.ROOT_PATH + "/face.jpg";

    /**
     * When isSuccess is false, imageUrl holds a failure text instead of a URL.
     */
    public interface UploadCallback {
        void onComplete(boolean isSuccess, String imageUrl);
    }

    // ---------------------------------------------------------------- 识别配置

    public static ProductIdentificationConfig findCloudEngineConfig() {
        // A missing or empty setting means no config; a parse error is logged and also treated as
        // no config.
        String json = OptionStore.getString(IDENTIFICATION_CONFIG_KEY);
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return JsonUtil.getInstance().fromJson(json, ProductIdentificationConfig.class);
        } catch (Exception e) {
            LogUtil2.logException(e);
            return null;
        }
    }

    public static boolean hasIdentificationConfig() {
        return findCloudEngineConfig() != null;
    }

    /**
     * 识别置信度门槛（百分比）：识别配置里的优先，其次设置里的门槛值，都没有时为 70
     */
    public static int getThreshold() {
        ProductIdentificationConfig config = findCloudEngineConfig();
        // A config threshold of 0 or less counts as unset.
        if (config != null && config.getThreshold() > 0) {
            return config.getThreshold();
        }
        try {
            // For example, a setting of " 80 " gives 80, while a blank, non-numeric or null
            // setting falls to 70. Unlike the config value, a setting of 0 or below is returned as
            // is.
            return Integer.parseInt(SettingsStore.getThresholdValue().trim());
        } catch (Exception e) {
            return DEFAULT_THRESHOLD;
        }
    }

    // ---------------------------------------------------------------- 本地图片

    /**
     * 缩放到 TARGET_WIDTH × TARGET_HEIGHT 后存到 resizedPhotoPath
     */
    public static boolean saveResizedPhoto(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        // A bitmap already at 640×480 is saved as given; any other size is stretched to exactly
        // that size, ignoring aspect ratio, with filtering on.
        Bitmap resized = bitmap.getWidth() == TARGET_WIDTH && bitmap.getHeight() == TARGET_HEIGHT
                ? bitmap : Bitmap.createScaledBitmap(bitmap, TARGET_WIDTH, TARGET_HEIGHT, true);
        return ImageFileUtils.saveBitmap(resized, resizedPhotoPath);
    }

    public static boolean saveFacePhoto(Bitmap bitmap) {
        // No resizing happens here, and the bitmap goes to saveBitmap unchecked.
        return ImageFileUtils.saveBitmap(bitmap, facePhotoPath);
    }

    // ---------------------------------------------------------------- 上传

    private static String remoteUrl(String remotePath) {
        String base = ApiUrlConfig.getStoreImageUrl();
        // A null base becomes an empty string, leaving only the normalized path; if that path has
        // no protocol, new URL fails in put and the upload reports failure.
        return (base == null ? "" : base) + ImageFileUtils.normalizePath(remotePath);
    }

    private static boolean put(String localPath, String url) {
        File file = new File(localPath);
        // Missing paths and directories fail before any connection is opened.
        if (!file.isFile()) {
            LogUtil2.logError("ProductImageUploader", "no file " + localPath);
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            // A fixed length from the file size streams the body without buffering it, so exactly
            // that many bytes must be written.
            conn.setFixedLengthStreamingMode(file.length());
            // Both streams close before the response code is read, which completes the upload.
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            int code = conn.getResponseCode();
            // Any 2xx code counts as success; redirects and errors count as failure.
            return code >= 200 && code < 300;
        } catch (Exception e) {
            // Network and I/O errors are logged and reported as false, never thrown to the caller.
            LogUtil2.logException(e);
            return false;
        } finally {
            if (conn != null) {
                // The connection is released whatever the result.
                conn.disconnect();
            }
        }
    }

    /**
     * 后台上传本地文件到远程路径；listener 可为 null，回调里带上图片地址或失败原因
     */
    public static void resumeUpload(final String localPath, final String remotePath, final UpCompleteListener listener) {
        // Each upload starts its own thread, with no pooling or ordering; the listener runs on
        // that thread, not on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = remoteUrl(remotePath);
                boolean ok = put(localPath, url);
                LogUtil2.printLong("upload " + localPath + " -> " + url + " : " + ok);
                if (listener != null) {
                    // On failure the second argument is a message naming the remote path, not a
                    // URL.
                    listener.onComplete(ok, ok ? url : "upload failed: " + remotePath);
                }
            }
        }).start();
    }

    public static void upload(String localPath, String remotePath, final UploadCallback callback) {
        // Wraps the callback so that a null callback is simply skipped when the upload ends.
        resumeUpload(localPath, remotePath, new UpCompleteListener() {
            @Override
            public void onComplete(boolean isSuccess, String result) {
                if (callback != null) {
                    callback.onComplete(isSuccess, result);
                }
            }
        });
    }

    /**
     * 上传 resizedPhotoPath 的图片，远程路径为 folder + name
     */
    public static void uploadResizedPhoto(String name, String folder, UploadCallback callback) {
        // Folder and name are joined with no separator, so folder /a/ and name b.jpg give
        // /a/b.jpg, while folder /a gives /ab.jpg.
        upload(resizedPhotoPath, folder + name, callback);
    }

    /**
     * 上传 saveFacePhoto 存下的人脸图，以人员（或顾客）id 命名
     */
    public static void uploadFaceImage(String personId) {
        // The account is lowercased, and with no account loaded the path uses unknown; for
        // example, account Shop1 and person 42 upload to /images/face/shop1/42.jpg.
        String account = GlobalState.valririoAccount == null ? "unknown" : GlobalState.valririoAccount.getAccount().toLowerCase();
        // No callback is passed, so the outcome appears only in the log.
        upload(facePhotoPath, "/images/face/" + account + "/" + personId + ".jpg", null);
    }

    /**
     * 把图片以 base64 JPEG 送云端识别引擎（识别配置里的地址），结果以 tag 发到总线上。
     * 没有识别配置时不发送，返回 false。
     */
    public static boolean uploadBase64Image(String tag, Bitmap bitmap) {
        ProductIdentificationConfig config = findCloudEngineConfig();
        // With no config, an empty cloud engine address or a null bitmap, nothing is sent.
        if (config == null || config.getCloudEngine() == null || config.getCloudEngine().length() == 0 || bitmap == null) {
            return false;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 90 at the bitmap's current size; nothing is scaled here.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        Map<String, Object> params = new HashMap<>();
        // NO_WRAP keeps the base64 text free of line breaks inside the JSON value.
        params.put("image", Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP));
        params.put("modelName", config.getModelName());
        params.put("threshold", getThreshold());
        // Sent through the shared request queue; a true return means only that the request was
        // queued, not that the image was recognized.
        ApiRequest request = new ApiRequest(config.getCloudEngine(), params, null, tag);
        request.setTag(tag);
        PosApplication.getRequestQueue().add(request);
        return true;
    }
}

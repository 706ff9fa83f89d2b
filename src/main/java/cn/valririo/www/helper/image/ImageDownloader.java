/*
 * Downloads a URL to a local file synchronously with HttpURLConnection. The body is streamed in 8
 * KB chunks into a sibling .tmp file, which is renamed onto the target only after the whole body
 * is written. Both connect and read timeouts are 15 s.
 */
package cn.valririo.www.helper.image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.valririo.www.log.LogUtil2;

/**
 * 图片下载到本地文件（在调用者的线程里同步进行）
 */
public class ImageDownloader {

    /**
     * 下载成功返回 true；先写临时文件，完成后再改名，失败时不留半个文件
     */
    public static boolean download(String url, String path) {
        File target = new File(path);
        File parent = target.getParentFile();
        // Missing parent directories are created; the mkdirs result is not checked, so a failure
        // surfaces later as an exception when the temp file is opened, which the catch turns into
        // false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(path + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Anything but 200, even another 2xx code, counts as failure, and no temp file has
            // been created at that point.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil2.logError("ImageDownloader", "download " + url + " -> " + conn.getResponseCode());
                return false;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            // The download succeeds exactly when renameTo reports success; the catch below only
            // cleans up after exceptions.
            return tmp.renameTo(target);
        } catch (Exception e) {
            LogUtil2.logException(e);
            tmp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

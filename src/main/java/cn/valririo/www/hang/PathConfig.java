/*
 * Keeps the app's storage paths in public static fields, several of which are aliases holding the
 * same string. The static block points everything at a valririo folder on external storage, and
 * initDirs may then switch every field to the app's own files directory through setRoot, so fields
 * read before initDirs may still hold the first guess. It also offers whole-file UTF-8 read and
 * write helpers that log failures and report them through the return value instead of throwing.
 */
package cn.valririo.www.hang;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import cn.valririo.www.log.LogUtil2;

/**
 * 应用在存储上的各个目录。根目录及其下的数据文件路径不带结尾的 "/"，其余目录以 "/" 结尾，
 * 可以直接接文件名。
 */
public class PathConfig {

    /**
     * Folder name appended to whichever base directory is chosen.
     */
    public static final String FOLDER_NAME = "valririo";

    /**
     * Root path without a trailing slash; rootDir, basePath, dataPath and dataDir hold the same
     * value.
     */
    public static String ROOT_PATH;
    public static String rootDir;
    public static String basePath;
    public static String dataPath;
    public static String dataDir;

    /**
     * Directories from here on end with "/", and each alias field matches the constant it is
     * assigned from.
     */
    public static String IMAGE_DIR;
    public static String imageDir;
    public static String downloadDir;
    public static String apkDir;
    public static String logDir;
    public static String logDirectory;
    public static String logUploadDir;

    public static String AI_MODEL_DIR;
    public static String aiModelDir;
    public static String modelDir;
    public static String MODEL_FOLDER;

    public static String adFilePath;
    public static String AD_VIDEO_DIR;
    public static String adVideoDir;
    public static String adVideoPath;
    public static String videoPath;
    public static String AD_PICTURE_DIR;
    public static String adPictureDir;
    public static String adPicturePath;
    public static String adImagePath;
    public static String AD_AUDIO_DIR;
    public static String adAudioDir;
    public static String adAudioPath;
    public static String adVoicePath;
    public static String voicePath;

    static {
        // Runs at class load, before any Context is available, so external storage is only the
        // first choice of root.
        setRoot(new File(Environment.getExternalStorageDirectory(), FOLDER_NAME).getAbsolutePath());
    }

    /**
     * Recomputes every field from one root so aliases never diverge after a switch; with root R,
     * IMAGE_DIR becomes R/image/ and AD_VIDEO_DIR becomes R/ad/video/.
     */
    private static void setRoot(String root) {
        ROOT_PATH = root;
        rootDir = root;
        basePath = root;
        dataPath = root;
        dataDir = root;

        IMAGE_DIR = root + "/image/";
        imageDir = IMAGE_DIR;
        downloadDir = root + "/download/";
        apkDir = downloadDir;
        logDir = root + "/log/";
        logDirectory = logDir;
        logUploadDir = root + "/logUpload/";

        AI_MODEL_DIR = root + "/aiModel/";
        aiModelDir = AI_MODEL_DIR;
        modelDir = AI_MODEL_DIR;
        MODEL_FOLDER = AI_MODEL_DIR;

        // Ends with "/" so the ad subfolders below can be appended directly.
        adFilePath = root + "/ad/";
        AD_VIDEO_DIR = adFilePath + "video/";
        adVideoDir = AD_VIDEO_DIR;
        adVideoPath = AD_VIDEO_DIR;
        videoPath = AD_VIDEO_DIR;
        AD_PICTURE_DIR = adFilePath + "picture/";
        adPictureDir = AD_PICTURE_DIR;
        adPicturePath = AD_PICTURE_DIR;
        adImagePath = AD_PICTURE_DIR;
        AD_AUDIO_DIR = adFilePath + "audio/";
        adAudioDir = AD_AUDIO_DIR;
        adAudioPath = AD_AUDIO_DIR;
        adVoicePath = AD_AUDIO_DIR;
        voicePath = AD_AUDIO_DIR;
    }

    public static String getRootPath() {
        return ROOT_PATH;
    }

    /**
     * 建好各个目录。外部存储的根目录不可写时，改用应用自己的外部（或内部）文件目录。
     *
     * @param create false 时只定下路径，不建目录
     */
    public static void initDirs(Context context, boolean create) {
        File root = new File(ROOT_PATH);
        // Tried first so that canWrite sees a directory that did not exist yet, since canWrite
        // requires a directory.
        root.mkdirs();
        if (!canWrite(ROOT_PATH)) {
            // getExternalFilesDir can return null when external storage is unavailable, in which
            // case the internal files directory is used.
            File own = context.getExternalFilesDir(null);
            if (own == null) {
                own = context.getFilesDir();
            }
            setRoot(new File(own, FOLDER_NAME).getAbsolutePath());
        }
        // The root is already settled at this point, so create=false still switches paths when
        // needed, and the mkdirs above may already have made the root folder.
        if (!create) {
            return;
        }
        String[] dirs = {ROOT_PATH, IMAGE_DIR, downloadDir, logDir, logUploadDir, AI_MODEL_DIR,
                AD_VIDEO_DIR, AD_PICTURE_DIR, AD_AUDIO_DIR};
        for (String dir : dirs) {
            File file = new File(dir);
            // Existing directories are skipped, and a failed mkdirs is only logged, so the caller
            // gets no failure signal.
            if (!file.exists() && !file.mkdirs()) {
                LogUtil2.logError("PathConfig", "mkdirs failed: " + dir);
            }
        }
    }

    /**
     * Same as initDirs.
     */
    public static void initPaths(Context context, boolean create) {
        initDirs(context, create);
    }

    public static boolean canWrite(String path) {
        File file = new File(path);
        // False for a missing path or for a plain file, even a writable one.
        return file.isDirectory() && file.canWrite();
    }

    /**
     * 读出整个文本文件（UTF-8）；文件不存在或读不了时为 null
     */
    public static String readFile(String path) {
        File file = new File(path);
        // A missing path or a directory gives null without touching a reader.
        if (!file.isFile()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Reads in 4096-char chunks; any IO error is logged and yields null, so null does not tell
        // a missing file from a failed read.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
            return null;
        }
        return sb.toString();
    }

    /**
     * 把文本写入文件（UTF-8，覆盖），需要时先建上级目录
     */
    public static boolean writeFile(String content, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // The mkdirs result is not checked; if it fails, opening the stream throws and the method
        // returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            // Overwrites any existing content, and null content leaves an empty file.
            writer.write(content == null ? "" : content);
            return true;
        } catch (Exception e) {
            LogUtil2.logException(e);
            return false;
        }
    }
}

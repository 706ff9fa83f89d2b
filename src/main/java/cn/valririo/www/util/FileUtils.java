/*
 * Static helpers for copying, deleting and listing files, telling an image type from a file's
 * first two bytes, finding external storage, checking free space and writing byte arrays to disk.
 * deleteContents and deleteDirectory call each other to empty a tree depth-first before each
 * directory is removed. The only shared state, sdCardPath, is filled lazily by getSdCardPath and
 * read by hasEnoughFreeSpace. Most methods print and swallow their exceptions, so callers see a
 * failure only by checking the disk afterwards; getFileSize instead lets I/O errors escape
 * unchecked.
 */
package cn.valririo.www.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.log.LogUtil2;

public class FileUtils {

    /**
     * Copies oldPath into toDir under the source's own name, optionally prefixed with the current
     * millisecond time and an underscore, so "a.txt" becomes "<millis>_a.txt". A missing source
     * does nothing, and an existing target is overwritten.
     */
    public static void copyToDir(String oldPath, String toDir, boolean needAddTime) {
        int byteSum = 0;
        FileInputStream inStream = null;
        FileOutputStream fs = null;
        try {
            File oldFile = new File(oldPath);
            File dir = new File(toDir);
            if (oldFile.exists()) {
                if (!dir.exists()) {
                    // mkdir makes only the last path element; if toDir's parent is missing,
                    // opening the output stream below throws and the catch just prints it.
                    dir.mkdir();
                }

                inStream = new FileInputStream(oldPath);
                String time = needAddTime ? System.currentTimeMillis() + "_" : "";
                fs = new FileOutputStream(toDir + "/" + time + oldFile.getName().toString());
                byte[] buffer = new byte[1444];
                int byteRead;
                while ((byteRead = inStream.read(buffer)) != -1) {
                    byteSum += byteRead;
                    System.out.println(byteSum);
                    fs.write(buffer, 0, byteRead);
                }
                inStream.close();
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Empties path but keeps path itself; a missing path or a plain file is ignored.
     */
    public static void deleteContents(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return;
        }

        if (dir.isDirectory()) {
            String[] tempList = dir.list();
            File temp;
            for (int i = 0; i < tempList.length; i++) {
                if (path.endsWith(File.separator)) {
                    temp = new File(path + tempList[i]);
                } else {
                    temp = new File(path + File.separator + tempList[i]);
                }

                if (temp.isFile()) {
                    temp.delete();
                }

                // File.delete refuses a non-empty directory, so each subdirectory is emptied
                // recursively before deleteDirectory removes it.
                if (temp.isDirectory()) {
                    String dirPath = path + "/" + tempList[i];
                    deleteContents(dirPath);
                    deleteDirectory(dirPath);
                }
            }
        }
    }

    /**
     * Deletes only a regular file whose length is above zero; empty files, directories and missing
     * paths stay, and the delete result is not checked.
     */
    public static void deleteFile(String path) {
        try {
            File file = new File(path);
            if (file.isFile() && file.length() > 0) {
                file.delete();
            }
        } catch (Exception e) {
            System.out.println("删除文件操作出错");
            e.printStackTrace();

        }
    }

    /**
     * Empties the directory first because File.delete removes only empty ones; for a plain file,
     * deleteContents does nothing and the file itself is deleted.
     */
    public static void deleteDirectory(String path) {
        try {
            deleteContents(path);
            File file = new File(path);
            file.delete();
        } catch (Exception e) {
            System.out.println("删除文件夹操作出错");
            e.printStackTrace();
        }
    }

    /**
     * Returns only regular files directly inside path; a missing or unlistable directory gives an
     * empty list, since listFiles then returns null.
     */
    public static List<File> listRegularFiles(String path) {
        List<File> regularFiles = new ArrayList<>();
        SecurityManager checker = new SecurityManager();
        File dirs = new File(path);
        checker.checkRead(path);
        File[] files = dirs.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f.isFile()) {
                    regularFiles.add(f);
                } else {
                    listSubDirectories(f.getAbsolutePath());
                }
            }
        }
        return regularFiles;
    }

    /**
     * Returns absolute paths of immediate child directories, skipping names that begin with a dot
     * such as ".cache"; an unlistable path gives an empty list.
     */
    public static List<String> listSubDirectories(String path) {
        List<String> subDirectories = new ArrayList<>();
        SecurityManager checker = new SecurityManager();
        File dirs = new File(path);
        checker.checkRead(path);
        File[] subFiles = dirs.listFiles();
        if (dirs.isDirectory() && subFiles != null) {
            for (File f : subFiles) {
                if (f.isDirectory() && !f.getName().startsWith(".")) {
                    subDirectories.add(f.getAbsolutePath());
                }
            }
        }
        return subDirectories;
    }

    /**
     * Decides from file content alone, not the name; a null type from a failed read gives false.
     */
    public static boolean isPicture(File file) {
        String fileType = detectFileType(file);
        LogUtil2.printLong("DDDDD fileType = " + fileType);
        if (fileType != null && (
                fileType.equals("jpg")
                        || fileType.equals("jpeg")
                        || fileType.equals("png")
        )) {
            LogUtil2.printLong("DDDD isPicture");
            return true;
        }
        return false;
    }

    /**
     * Writes each of the first two bytes as an unsigned decimal number, joins them without a
     * separator and looks the result up in a fixed table. Bytes 7 and 45 give "745", which matches
     * no case, so the result is "unknown type: 745". An empty file returns "", and a missing or
     * unreadable file returns null.
     */
    private static String detectFileType(File file) {
        FileInputStream inputStream = null;
        String fileType = "";
        try {
            inputStream = new FileInputStream(file);
            byte[] buf = new byte[2];
            String code = "";
            if (inputStream.read(buf) != -1) {
                // 文件头前两个字节的十进制值拼接成的特征码
                for (int i = 0; i < buf.length; i++) {
                    // & 0xFF maps a signed byte to 0..255, so -1 adds "255"; in a one-byte file
                    // the second slot stays 0 and adds "0". At most six digits result, so parseInt
                    // always fits an int.
                    code += Integer.toString(buf[i] & 0xFF);
                }
                switch (Integer.parseInt(code)) {
                    case 255216:
                        fileType = "jpg";
                        break;
                    case 13780:
                        fileType = "png";
                        break;
                    case 7173:
                        fileType = "gif";
                        break;
                    case 6677:
                        fileType = "bmp";
                        break;
                    case 7790:
                        fileType = "exe";
                        break;
                    case 8297:
                        fileType = "rar";
                        break;
                    case 7784:
                        fileType = "midi";
                        break;
                    case 8075:
                        fileType = "zip";
                        break;
                    default:
                        fileType = "unknown type: " + code;
                        break;
                }
            }
            LogUtil2.printLong(fileType);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return fileType;
    }

    /**
     * 复制文件
     */
    public static void copyFile(String oldPath, String toDir, String newFileName,
                                boolean delSource) {
        // Copies oldPath to toDir/newFileName, overwriting it; with delSource the source is then
        // deleted, making this a move. mkdir and error handling behave as in copyToDir.
        int byteSum = 0;
        FileInputStream inStream = null;
        FileOutputStream fs = null;
        try {
            File oldFile = new File(oldPath);
            File dir = new File(toDir);

            if (oldFile.exists()) {
                if (!dir.exists()) {
                    dir.mkdir();
                }

                inStream = new FileInputStream(oldPath);
                String targetFilePath = toDir + "/" + newFileName;
                fs = new FileOutputStream(targetFilePath);
                byte[] buffer = new byte[1444];
                int byteRead;
                while ((byteRead = inStream.read(buffer)) != -1) {
                    byteSum += byteRead;
                    System.out.println(byteSum);
                    fs.write(buffer, 0, byteRead);
                }
                inStream.close();
                // Reached only after the whole copy loop ran without an exception, so a failure
                // leaves the source in place.
                if (delSource) {
                    oldFile.delete();
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Matches "jpg" anywhere in the name, case-sensitively: "a.jpg" and "jpg_notes.txt" match,
     * "a.JPG" and "a.jpeg" do not. Subdirectories are not searched.
     */
    public static List<File> listJpgFiles(String path) {
        List<File> regularFiles = new ArrayList<>();
        SecurityManager checker = new SecurityManager();
        File dirs = new File(path);
        checker.checkRead(path);
        File[] files = dirs.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                LogUtil2.printLong("f.getName()=" + f.getName());
                if (f.isFile() && f.getName() != null && f.getName().contains("jpg")) {
                    regularFiles.add(f);
                }
            }
        }
        return regularFiles;
    }

    /**
     * Primary external storage root; it stays null while media is unmounted, so later calls try
     * again.
     */
    private static String sdCardPath = null;

    /**
     * With fromCache true, returns the cached primary root, possibly null. Otherwise it also reads
     * the storage environment variables, only logs when EXTERNAL_STORAGE differs from the cache,
     * and prefers the first usable secondary path over the primary one.
     */
    private static String getSdCardPath(boolean fromCache) {
        if (sdCardPath == null) {
            boolean sdCardExist = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
            LogUtil2.printLong("testversion   sdCardExist＝＝" + sdCardExist);
            if (sdCardExist) {
                File sdDir = Environment.getExternalStorageDirectory();//获取根目录
                sdCardPath = sdDir.getAbsolutePath();
            }
        }
        LogUtil2.printLong("testversion  m_ssprimarysdcardpath＝＝" + sdCardPath);
        if (fromCache) {
            return sdCardPath;
        }
        String[] sdpaths = getStoragePaths();
        if (!TextUtils.isEmpty(sdCardPath) && (TextUtils.isEmpty(sdpaths[0]) || !sdpaths[0].contentEquals(sdCardPath))) {
            LogUtil2.printLong("utils : getsdcardpath : " + sdpaths[0] + " != " + sdCardPath);
        }

        if (!TextUtils.isEmpty(sdpaths[1])) {
            return sdpaths[1];
        }
        return sdCardPath;
    }


    /**
     * Slot 0 holds EXTERNAL_STORAGE; slot 1 holds the first SECONDARY_STORAGE entry that is a
     * readable, writable directory. Either slot stays null if nothing is found; for "/a:/b" where
     * only /b is writable, slot 1 is "/b".
     */
    private static String[] getStoragePaths() {

        String[] paths = new String[]{
                null, null
        };

        // Primary storage path from the environment
        final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        if (rawExternalStorage != null) {
            paths[0] = rawExternalStorage;
        }

        // Secondary storage paths separated by ":"
        final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // Split all storage paths into its own array.
            final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(":");

            if (rawSecondaryStorages != null) {
                // Take the first readable and writable directory
                for (String rawSecondaryStorage : rawSecondaryStorages) {
                    File sdfile = new File(rawSecondaryStorage);
                    if (sdfile.isDirectory() && sdfile.canWrite() && sdfile.canRead()) {
                        paths[1] = rawSecondaryStorage;

                        break;
                    }
                }
            }
        }

        return paths;
    }

    /**
     * Measures only the cached primary root; exactly 200 MB counts as not enough, and any
     * exception gives false.
     */
    public static boolean hasEnoughFreeSpace() {
        try {
            long freeSize = getAvailableSizeMb(getSdCardPath(true) + "/");
            LogUtil2.printLong("sdcardHasEnoughfreespace freesize=" + freeSize);
            return freeSize > 200;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Free space in whole megabytes, rounded down, computed in 64 bits because blocksize is a
     * long: 4096-byte blocks times 51200 free blocks is 209715200 bytes, exactly 200. An empty
     * path or any StatFs failure gives 0.
     */
    private static long getAvailableSizeMb(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return 0;
        }

        try {
            StatFs statFs = new StatFs(dir);
            long blocksize = statFs.getBlockSize();
            long availablecount = statFs.getAvailableBlocks();

            return blocksize * availablecount / 1024 / 1024;
        } catch (Exception ex) {

        }

        return 0;
    }

    /**
     * Byte size from the file channel; a missing file gives 0, and an IOException escapes although
     * none is declared.
     */
    public static long getFileSize(File file) {
        if (file.exists()) {
            try (FileInputStream fis = new FileInputStream(file)) {
                return fis.getChannel().size();
            } catch (IOException ex) {
                throw sneakyThrow(ex);
            }
        }

        return 0;
    }

    /**
     * Creates every missing parent with mkdirs and replaces any existing file; errors are only
     * printed, so a failed write is silent to the caller.
     */
    public static void writeBytesToFile(byte[] data, String path, String filename) {

        BufferedOutputStream stream = null;
        FileOutputStream fstream = null;
        try {
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }

            File file = new File(path + File.separator + filename);
            fstream = new FileOutputStream(file);
            stream = new BufferedOutputStream(fstream);
            stream.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered stream flushes it into fstream and closes fstream too, so the
            // later close has no effect.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fstream != null) {
                try {
                    fstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so a checked exception passes with
        // no throws clause; the cast is erased and cannot fail.
        throw (T) thrown;
    }
}

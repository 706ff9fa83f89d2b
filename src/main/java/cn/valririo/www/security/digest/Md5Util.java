/*
 * Computes a file's MD5 by streaming its bytes through MessageDigest and hex-encoding the digest
 * with CryptoUtil.
 */
package cn.valririo.www.security.digest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.CryptoUtil;

public class Md5Util {

    /**
     * 文件的 MD5，小写十六进制；读不了时抛出 IOException（调用方捕获）
     */
    public static String getFileMd5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Reading in 8 KB blocks keeps memory use fixed for any file size; only the n bytes
            // actually read are fed to the digest, so a short final block is hashed correctly.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            return CryptoUtil.toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            LogUtil2.logException(e);
            throw new IOException(e);
        }
    }
}

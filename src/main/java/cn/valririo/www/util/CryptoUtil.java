/*
 * Produces the hex hashes, HMAC signatures and AES ciphertext used for requests, always over the
 * UTF-8 bytes of the input. toHex formats every digest, and hash wraps MessageDigest for digest,
 * md5, hashPassword and sign(data). encrypt and decrypt both derive their key through aesKey, so
 * text decrypts only with the same password, and decrypt reads the IV-first layout that encrypt
 * writes.
 */
package cn.valririo.www.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求的签名与加密
 * <ul>
 * <li>sign(data)：data 的 SHA-256，小写十六进制；用于 data-token-signature（请求体 + 时间戳 + accessToken）</li>
 * <li>sign(data, key)：以 key 为密钥的 HmacSHA256，小写十六进制；用于 data-signature</li>
 * <li>encrypt(data, password)：AES-128/CBC/PKCS5，密钥为 password 的 MD5，随机 IV 放在密文前，整体 Base64（NO_WRAP）</li>
 * <li>digest / hashPassword：SHA-256，小写十六进制</li>
 * </ul>
 */
public class CryptoUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String AES = "AES/CBC/PKCS5Padding";

    /**
     * Each nibble is masked with 0xF, so negative bytes still give exactly two digits: byte -1
     * becomes "ff" and byte 10 becomes "0a".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * Any failure, such as an unknown algorithm name, is rethrown unchecked, so callers need no
     * try block.
     */
    private static byte[] hash(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String digest(String data) {
        return toHex(hash("SHA-256", data.getBytes(UTF8)));
    }

    public static String md5(String data) {
        return toHex(hash("MD5", data.getBytes(UTF8)));
    }

    public static String hashPassword(String password) {
        return digest(password);
    }

    public static String sign(String data) {
        return digest(data);
    }

    public static String sign(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The UTF-8 bytes of key are used directly as the HMAC key, with no hashing first.
            mac.init(new SecretKeySpec(key.getBytes(UTF8), "HmacSHA256"));
            return toHex(mac.doFinal(data.getBytes(UTF8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String signRequest(String data, String key) {
        return sign(data, key);
    }

    private static SecretKeySpec aesKey(String password) {
        // MD5 always yields 16 bytes, so the key is 128-bit AES whatever the password length.
        return new SecretKeySpec(hash("MD5", password.getBytes(UTF8)), "AES");
    }

    public static String encrypt(String data, String password) {
        try {
            // A fresh random 16-byte IV on each call makes the same data and password give
            // different output every time.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(password), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(data.getBytes(UTF8));
            // The IV goes first so decrypt can split it off. For example, 5 bytes of data pad to
            // 16 cipher bytes, so out is 32 bytes before Base64.
            byte[] out = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encode(String data, String password) {
        return encrypt(data, password);
    }

    /**
     * encrypt 的逆运算；密文不对时为 null
     */
    public static String decrypt(String data, String password) {
        try {
            // Bytes 0 to 15 are the IV and the rest is ciphertext; input shorter than 16 bytes,
            // bad Base64 or a padding check that fails all end in the catch and return null.
            byte[] in = Base64.decode(data, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(Cipher.DECRYPT_MODE, aesKey(password), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), UTF8);
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Static helpers that encrypt and decrypt strings through CryptoUtil with the fixed LOCAL_KEY; a
 * null input gives null in both directions.
 */
package cn.valririo.www.security.cipher;

import cn.valririo.www.util.CryptoUtil;

/**
 * 本地保存的敏感字段（如交班记录里的收银员密码）的加解密，用应用自己的密钥
 */
public class CipherUtil {

    private static final String LOCAL_KEY = "cn.valririo.www.local";

    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        return CryptoUtil.encrypt(plain, LOCAL_KEY);
    }

    /**
     * 解不开时原样返回
     */
    public static String decrypt(String cipherText) {
        if (cipherText == null) {
            return null;
        }
        String plain = CryptoUtil.decrypt(cipherText, LOCAL_KEY);
        // When CryptoUtil yields null, the input is returned, so a value that was never encrypted
        // reads back unchanged.
        return plain == null ? cipherText : plain;
    }
}

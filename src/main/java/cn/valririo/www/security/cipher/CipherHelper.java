/*
 * Singleton whose decrypt passes the text straight to CipherUtil.decrypt, so it shares that
 * class's local key and its handling of null and undecryptable input.
 */
package cn.valririo.www.security.cipher;

/**
 * 服务器下发的加密配置（如人脸服务的密钥）的解密
 */
public class CipherHelper {

    private static final CipherHelper INSTANCE = new CipherHelper();

    public static CipherHelper getInstance() {
        return INSTANCE;
    }

    public String decrypt(String cipherText) {
        return CipherUtil.decrypt(cipherText);
    }
}

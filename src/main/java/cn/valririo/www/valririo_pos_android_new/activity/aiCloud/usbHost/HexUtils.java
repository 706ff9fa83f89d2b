/*
 * Converts byte arrays to text or numbers: space-separated two-digit lowercase hex, strings in the
 * default charset or UTF-8, and a little-endian 32-bit int. All methods are static, and the string
 * methods are synchronized on the class.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud.usbHost;

import java.io.UnsupportedEncodingException;

public class HexUtils {
    public static synchronized String toHexString(byte[] bytes) {
        return toHexStringWithLimit(bytes, bytes.length);
    }

    /**
     * Prints at most len bytes; {0x0A, (byte) 0xFF} gives "0a ff", and null or empty input gives
     * null.
     */
    public static synchronized String toHexStringWithLimit(byte[] bytes, int len) {
        StringBuilder stringBuilder = new StringBuilder("");
        if ((bytes == null) || (bytes.length <= 0)) {
            return null;
        }
        int rlen = bytes.length;
        rlen = len < rlen ? len : rlen;
        for (int i = 0; i < rlen; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (i > 0) {
                stringBuilder.append(" ");
            }
            // Integer.toHexString drops leading zeros, so a single hex digit gets a 0 in front.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static synchronized String bytesToString(byte[] data){
        if(data == null){
            return null;
        }
        return new String(data);
    }

    public static synchronized String bytesToUtf8String(byte[] data){
        if(data == null){
            return null;
        }

        // Stays an empty string if UTF-8 is reported unsupported.
        String strResult = "";
        try {
            strResult = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strResult;
    }

    /**
     * Reads bytes 0 to 3 little-endian, masking each shifted byte to drop sign extension; {0x01,
     * 0x02, 0x00, 0x00} gives 0x0201 = 513.
     */
    public static int bytesToInt(byte[] bytes) {
        int addr = bytes[0] & 0xFF;
        addr |= ((bytes[1] << 8) & 0xFF00);
        addr |= ((bytes[2] << 16) & 0xFF0000);
        addr |= ((bytes[3] << 24) & 0xFF000000);
        return addr;
    }
}

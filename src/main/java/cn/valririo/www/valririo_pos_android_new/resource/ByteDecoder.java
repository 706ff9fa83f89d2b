/*
 * Turns raw byte data into text using one of five modes chosen by readType. It then discards the
 * result if it holds characters other than letters, digits and the CJK range. decodeBytes is the
 * entry point; bytesToHexString and containsInvalidChars serve it, and mode 4 also reads a
 * separator from SettingsStore.
 */
package cn.valririo.www.valririo_pos_android_new.resource;

import android.text.TextUtils;

import cn.valririo.www.hang.SettingsStore;
import cn.valririo.www.log.LogUtil2;
import cn.valririo.www.util.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.util.Base64;

/**
 * 字节数据解码工具类
 */

public class ByteDecoder {

    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input gives null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        char[] buffer = new char[2];
        for (int i = 0; i < src.length; i++) {
            // The mask is needed because the byte is sign-extended to int: 0xAB (-85) shifts to
            // 0x0FFFFFFA, the mask leaves 0xA, and forDigit yields lowercase "ab" for the whole
            // byte.
            buffer[0] = Character.forDigit((src[i] >>> 4) & 0x0F, 16);
            buffer[1] = Character.forDigit(src[i] & 0x0F, 16);
            stringBuilder.append(buffer);
        }
        return stringBuilder.toString();
    }

    private static boolean containsInvalidChars(String electronicCodeString) {
        try {
            // Strips all whitespace first; after punctuation is also removed, input made only of
            // whitespace and punctuation becomes empty and counts as invalid.
            Pattern p = Pattern.compile("\\s*|\t*|\r*|\n*");
            Matcher m = p.matcher(electronicCodeString);
            String string = m.replaceAll("");
            // Only Unicode punctuation is removed. Symbols such as '+' remain and cause rejection.
            string = string.replaceAll("\\p{P}", "");
            string = string.trim();
            char[] charCodes = string.toCharArray();
            if (charCodes != null && charCodes.length == 0) {
                return true;
            }

            int codeLength = charCodes != null ? charCodes.length : 0;
            for (int index = 0; index < codeLength; index++) {
                // 判断是否是英文和数字
                if (!Character.isLetterOrDigit(charCodes[index])) {
                    // 判断是否是中文
                    if (!("" + charCodes[index]).matches("[\u4e00-\u9fa5]+")) {
                        // One remaining character that is not a letter or digit and is not in
                        // U+4E00..U+9FA5 rejects the whole string; an example is the U+FFFD that
                        // ASCII decoding puts in place of bytes above 0x7F.
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            // When an exception occurs, the string is treated as valid.
            e.printStackTrace();
        }

        return false;
    }

    public static String decodeBytes(int readType, byte[] data) {
        String dataString = null;
        if (readType == 0) {// 十六进制
            dataString = bytesToHexString(data);
        } else if (readType == 1) {// ASCII编码
            try {
                dataString = new String(data, "ascii");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (readType == 2) {// BASE64转码
            dataString = Base64.encodeToString(data, Base64.NO_WRAP);

        } else if (readType == 3) {
            dataString = ByteUtils.formatAsTenDigits(data);
        } else if (readType == 4) { // ASCII编码，截取到分隔符之前
            try {
                dataString = new String(data, "ascii");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(dataString)) {
                String split = SettingsStore.getCardSeparator();
                if (!TextUtils.isEmpty(split)) {
                    int pos = dataString.indexOf(split);
                    // pos > 0 keeps the whole string when the separator is absent or sits at index
                    // 0; with separator "=" the text "1234=99" becomes "1234".
                    if (pos > 0) {
                        dataString = dataString.substring(0, pos);
                    }
                }
            }
        }

        LogUtil2.logError("chl", "dataString = " + dataString);

        // Base64 output can contain '+' and '=', which the check would reject, so mode 2 skips it.
        // A rejected value, or any unrecognised readType, returns null.
        if (readType != 2 && !TextUtils.isEmpty(dataString) && containsInvalidChars(dataString)) {
            dataString = null;
        }
        return dataString;
    }
}

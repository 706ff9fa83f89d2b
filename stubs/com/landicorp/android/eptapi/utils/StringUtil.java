// Stand-in for the Landi eptapi SDK (com.landicorp.android.eptapi), which is not served: string encoding helpers.
package com.landicorp.android.eptapi.utils;

import java.io.UnsupportedEncodingException;

public class StringUtil {
    public static byte[] getGBK(String value) {
        try {
            return value.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            return value.getBytes();
        }
    }
}

/*
 * Changes each character below U+0100 except the space into U+FF00 plus its code minus 32; others
 * pass unchanged, so 'A' (U+0041) becomes U+FF21.
 */
package cn.valririo.www.util;

import java.io.UnsupportedEncodingException;

import cn.valririo.www.log.LogUtil2;

public class HalfWidthConverter {

    /**
     * 将高位字节为0的字符转换为对应的全角字符(低位减32,高位置为ff),空格保持不变
     *
     * @param strFull 转换str
     * @return
     */
    public static final String toHalfWidth(String strFull) {
        StringBuffer sb = new StringBuffer("");
        try {
            for (int i = 0; i < strFull.length(); ) {
                String tmp = strFull.substring(i, ++i);
                if (tmp.equals(" ")) {
                    sb.append(tmp);
                    continue;
                }
                // The "unicode" charset writes a two-byte order mark and then the character
                // big-endian, so b[2] is the high byte and b[3] the low one.
                byte[] b = tmp.getBytes("unicode");
                if (b[2] == 0) {
                    b[3] -= 32;
                    b[2] = (byte) 255;
                    sb.append(new String(b, "unicode"));
                } else {
                    sb.append(tmp);
                }
            }
        } catch (UnsupportedEncodingException e) {
            LogUtil2.logException(e);
            return strFull;
        }


        return sb.toString();
    }

}

/*
 * Encodes each byte as two uppercase hex digits, high nibble first, so {-1, 10} gives "FF0A".
 */
package cn.valririo.www.util;

public final class HexUtils {

  private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

  public static String toHex(byte[] value) {
    char[] chars = new char[value.length * 2];
    int index = 0;
    for (byte val : value) {
      chars[index++] = hexDigits[(val >> 4) & 0xF];
      chars[index++] = hexDigits[(val >> 0) & 0xF];
    }
    return new String(chars);
  }
}

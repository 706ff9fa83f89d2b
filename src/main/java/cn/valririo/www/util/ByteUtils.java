/*
 * Converts between Java ints and 4-byte little-endian arrays, and reads such arrays as unsigned
 * 32-bit values.
 */
package cn.valririo.www.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtils {

    public static long bytesToLong(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Only the first four bytes are read; an array shorter than four throws
        // BufferUnderflowException.
        int value = byteBuffer.asIntBuffer().get();
        if (value < 0) {
            return unsignedIntToLong(value);
        } else {
            return value;
        }
    }

    public static String formatAsTenDigits(byte[] data) {
        // Pads the number to ten digits, which is enough for the largest unsigned 32-bit value,
        // e.g. 255 becomes 0000000255.
        return String.format("%010d", ByteUtils.bytesToLong(data));
    }

    public static long unsignedIntToLong(int i) {
        // Masking keeps the low 32 bits as a positive long, e.g. -1 becomes 4294967295.
        return i & 0xffffffffL;
    }

    /**
     * int 写成 4 个字节，低位在前（与 bytesToLong 相同的字节序）
     */
    public static byte[] getBytes(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    /**
     * 前 4 个字节按低位在前读成 int
     */
    public static int bytesToInt(byte[] data) {
        return ByteBuffer.wrap(data, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public static int toInt(byte[] data) {
        return bytesToInt(data);
    }
}

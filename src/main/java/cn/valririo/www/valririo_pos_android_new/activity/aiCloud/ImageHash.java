/*
 * Builds a 64-bit perceptual fingerprint of a Bitmap, written as 16 hex characters, and compares
 * two fingerprints. computeHash shrinks the image to 8x8, converts it to grey, marks each pixel as
 * 1 or 0 against the mean of the packed pixel values, and packs those bits into hex.
 * hammingDistance then counts the hex characters that differ between two fingerprints.
 */
package cn.valririo.www.valririo_pos_android_new.activity.aiCloud;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

public class ImageHash {

    // 生成灰度图片
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        int[] pix = new int[width * height];
        bmpOriginal.getPixels(pix, 0, width, 0, 0, width, height);
        int alpha = 0xFF << 24;
        for (int i = 0; i < height; i++)
            for (int j = 0; j < width; j++) {
                int grey = pix[width * i + j];
                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);
                // Weighted sum of 0.3, 0.59 and 0.11, truncated. For example, red 200, green 100
                // and blue 50 give 60 + 59 + 5.5 = 124.5, stored as 124.
                grey = (int) ((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);
                // The same grey goes into all three channels with alpha fully opaque.
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                pix[width * i + j] = grey;
            }
        // RGB_565相较与ARGB_8888能节省一半的内存空间
        Bitmap bitmapCompressed = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmapCompressed.setPixels(pix, 0, width, 0, 0, width, height);
        return bitmapCompressed;
    }

    // 计算灰度平均值
    public static int averageGray(Bitmap bmpOriginal) {
        int width = bmpOriginal.getWidth();
        int height = bmpOriginal.getHeight();
        int[] pix = new int[width * height];
        bmpOriginal.getPixels(pix, 0, width, 0, 0, width, height);
        int sum = 0;
        // Sums the packed ARGB ints, including the alpha byte, not the extracted grey channel.
        for (int aPix : pix) {
            sum += aPix;
        }
        return sum / pix.length;
    }

    public static String toBinaryString(Bitmap bmpOriginal, int average) {
        StringBuilder binaryString = new StringBuilder();
        int width = bmpOriginal.getWidth();
        int height = bmpOriginal.getHeight();
        int[] pix = new int[width * height];
        bmpOriginal.getPixels(pix, 0, width, 0, 0, width, height);
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int index = i * width + j;
                // The comparison also uses packed pixel values, so it is on the same scale as the
                // value from averageGray.
                pix[index] = (pix[index] >= average) ? 1 : 0;
                binaryString.append(pix[index]);
            }
        }
        return binaryString.toString();
    }

    // 二进制转hash
    public static String hexFromBits(String binaryString) {
        // Returns null for null, empty, or a length that is not a multiple of 8. A 64-bit string
        // passes this check and yields 16 hex digits.
        if (binaryString == null || binaryString.equals("") || binaryString.length() % 8 != 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int digit;
        for (int i = 0; i < binaryString.length(); i += 4) {
            digit = 0;
            for (int j = 0; j < 4; j++) {
                // Bits are weighted 8, 4, 2, 1 from left to right. For example, "1010" gives 8 + 2
                // = 10, which prints as "a".
                digit += Integer.parseInt(binaryString.substring(i + j, i + j + 1)) << (4 - j - 1);
            }
            sb.append(Integer.toHexString(digit));
        }
        return sb.toString();
    }

    // 计算指纹
    public static String computeHash(Bitmap bitmap) {
        // Scaling to 8x8 before anything else fixes the bit string at 64 bits, whatever the input
        // size.
        Bitmap scaledBitmap = ThumbnailUtils.extractThumbnail(bitmap, 8, 8);
        Bitmap greyscaleImage = toGrayscale(scaledBitmap);
        int average = averageGray(greyscaleImage);
        String binaryString = toBinaryString(greyscaleImage, average);
        return hexFromBits(binaryString);
    }

    /**
     * Counts positions where the characters differ. For two hashes this compares hex digits, not
     * individual bits. strB must be at least as long as strA.
     */
    public static int hammingDistance(String strA, String strB) {
        int distance = 0;
        char[] arrayA = strA.toCharArray();
        char[] arrayB = strB.toCharArray();
        for (int i = 0; i < arrayA.length; i++) {
            if (arrayA[i] != arrayB[i]) {
                distance++;
            }
        }
        return distance;
    }
}

/*
 * Stand-in for the QR-code helper the app imports from com.google.zxing.client.android.encode (from
 * ZXing's Android client code, which no registry serves as a library). s(text, size) is the
 * obfuscated name the callers use: it draws text as a size x size QR code bitmap (black on white),
 * using ZXing core's QRCodeWriter, which is on the class path; gl(text) does the same at the
 * default size (250 px, the size the customer screen uses for its other QR code). Returns null when
 * text is empty or cannot be encoded.
 */
package com.google.zxing.client.android.encode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public final class QuickQRcodeEncoder {

    private static final int DEFAULT_SIZE = 250;

    private QuickQRcodeEncoder() {
    }

    public static Bitmap gl(String text) {
        return s(text, DEFAULT_SIZE);
    }

    public static Bitmap s(String text, int size) {
        if (text == null || text.length() == 0 || size <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}

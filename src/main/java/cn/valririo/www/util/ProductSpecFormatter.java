/*
 * Maps a label template spec type to its width and height in millimetres, and to a "W*H" name.
 * Values outside 0–2 fall back to the first size.
 */
package cn.valririo.www.util;

/**
 * 标签模板规格：0 为 40×30mm，1 为 30×20mm，2 为 80×60mm；其他值按 40×30mm
 */
public class ProductSpecFormatter {

    private static final int[][] SIZES = {{40, 30}, {30, 20}, {80, 60}};

    /**
     * 返回 {宽, 高}（毫米）
     */
    public static int[] getLabelSize(int specType) {
        int[] size = specType >= 0 && specType < SIZES.length ? SIZES[specType] : SIZES[0];
        // Returns a copy, so a caller changing the array leaves the shared SIZES table untouched.
        return new int[]{size[0], size[1]};
    }

    public static int[] parseLabelSize(int specType) {
        return getLabelSize(specType);
    }

    /**
     * 规格名，如 "40*30"
     */
    public static String getSpecTypeName(int specType) {
        int[] size = getLabelSize(specType);
        // Spec 1 → "30*20". Spec 7 falls back to "40*30".
        return size[0] + "*" + size[1];
    }

    public static String formatSpecType(int specType) {
        return getSpecTypeName(specType);
    }
}

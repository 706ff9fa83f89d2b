/*
 * Sorts characters by Unicode block: isWideChar decides whether one char takes a double-width
 * slot, and containsChinese scans a string for ideographs only.
 */
package cn.valririo.www.util;

/**
 * 字符宽度判断：中日韩文字和全角符号在小票上占两个半角位置
 */
public class CharUtil {

    /**
     * Works on one UTF-16 char, so a supplementary character passed as surrogate halves lands in a
     * surrogate block and counts as narrow. In the half-width/full-width block, only chars up to a
     * fixed code point count; in general punctuation, only five listed chars count.
     */
    public static boolean isWideChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS && c <= '\uffe6'
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION && (c == '\u2018' || c == '\u2019' || c == '\u201c' || c == '\u201d' || c == '\u2026')
                || block == Character.UnicodeBlock.HIRAGANA
                || block == Character.UnicodeBlock.KATAKANA
                || block == Character.UnicodeBlock.HANGUL_SYLLABLES;
    }

    /**
     * Checks only the three ideograph blocks, so a string of kana, hangul or full-width
     * punctuation returns false here even though isWideChar counts those as wide. Null and the
     * empty string return false.
     */
    public static boolean containsChinese(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(str.charAt(i));
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) {
                return true;
            }
        }
        return false;
    }
}

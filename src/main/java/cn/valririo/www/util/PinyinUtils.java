/*
 * Turns Chinese characters in a string into the uppercase first letter of their toneless pinyin
 * and leaves other characters as they are.
 */
package cn.valririo.www.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {

    /**
     * 将字符串中的中文转化为拼音首字母，其他字符不变
     */
    public static String toPinyinInitials(String inputString) {
        char[] input = inputString.toCharArray();
        String output = "";

        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);


        for (int i = 0; i < input.length; i++) {
            //判断是否为非ASCII字符
            if (input[i] > 128) {
                try {
                    String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
                    if (pinyins != null && pinyins.length > 0) {
                        output += pinyins[0].charAt(0);
                    } else {
                        output += input[i];
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // On a format error the character is left out of the output.
                    e.printStackTrace();
                }
            } else {
                output += input[i];
            }
        }
        return output;
    }
}

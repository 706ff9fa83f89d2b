package cn.valririo.www.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import cn.valririo.www.hardware.printer.PrinterDriver;
import cn.valririo.www.log.LogUtil2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    private static InputFilter[] sInputFilters;
    public static String cloudPrefix = "from_cloud_";

    public static boolean isValidString(String text) {
        return text != null && !text.equals("") && !text.equalsIgnoreCase("null");
    }


    public static String flushRight(char padchar, int length, String string, PrinterDriver printerDriver) {
        LogUtil2.printLong("DDDDDD flushRight string = " + string + ", length = " + length);
        String paddings = "";
        int realLength = StringUtils.getStringWidthDefault(string, printerDriver);
        if (realLength <= length) {
            for (int i = 0; i < length - realLength; i++) {
                paddings = paddings + padchar;
            }
        }
        return paddings + string;
    }

    public static String flushLeft(char padchar, int length, String string, PrinterDriver printerDriver) {
        LogUtil2.printLong("DDDDDD flushLeft string = " + string + ", length = " + length);
        String paddings = "";
        int realLength = StringUtils.getStringWidthDefault(string, printerDriver);
        if (realLength <= length) {
            for (int i = 0; i < length - realLength; i++) {
                paddings = paddings + padchar;
            }
        }
        return string + paddings;
    }

    public static int getDisplayWidth(String string) {
        int len = 0;
        char[] data = string.toCharArray();
        for (int ix = 0; ix < data.length; ix++) {
            if (CharUtil.isWideChar(data[ix])) {
                len += 2;
            } else {
                len++;
            }
        }
        return len;
    }

    /**
     * 获取含中英文字符串的打印宽度
     *
     * @param string         需要获取宽度的字符串
     * @param bigFontYonghu  当前是否为大字号
     * @param printerDriver  打印机的驱动
     */
    public static int getStringWidth(String string, boolean bigFontYonghu, PrinterDriver printerDriver) {

        int len = 0;

        if (string == null || string.length() <= 0) {
            return len;
        }

        //首先判断字符串是否包含大字号的控制指令。如果包含，则将大字号控制指令的前后位置信息取出。
        int bigFontPreIndex = -1;
        int bigFontpostIndex = -1;
        int tuenIndex = 0;//控制指令本身的长度，计算宽度时需要减去
        if (!printerDriver.normalFontStr.equals("") && string.contains(printerDriver.bigFontStr) && string.contains(printerDriver.normalFontStr)) {
            bigFontPreIndex = string.indexOf(printerDriver.bigFontStr) + printerDriver.bigFontStr.length();
            bigFontpostIndex = string.indexOf(printerDriver.normalFontStr);
            tuenIndex = printerDriver.bigFontStr.length() + printerDriver.normalFontStr.length();
        }

        //是否包含中字号
        if (!printerDriver.normalFontStr.equals("") && string.contains(printerDriver.mediumFontStr) && string.contains(printerDriver.normalFontStr)) {
            tuenIndex = printerDriver.mediumFontStr.length() + printerDriver.normalFontStr.length();
        }

        char temp[] = string.toCharArray();

        for (int i = 0; i < temp.length; i++) {
            if(bigFontPreIndex != -1 && bigFontpostIndex != -1){
                if(i >= bigFontPreIndex && i < bigFontpostIndex){
                    bigFontYonghu = true;
                }else{
                    bigFontYonghu = false;
                }
            }
            if (CharUtil.isWideChar(temp[i]) || temp[i] == '·') {
                if (bigFontYonghu) {
                    len += 4;
                } else {
                    len += 2;
                }

            } else {
                if (bigFontYonghu) {
                    len += 2;
                } else {
                    len++;
                }
            }
        }

        return len - tuenIndex;
    }

    public static int getStringWidthDefault(String string, PrinterDriver printerDriver) {
        return getStringWidth(string, false, printerDriver);
    }

    /**
     * 右对齐	align right,left  side with blank char
     */
    public static String alignRight(String str, int len) {
        if (str == null) return "";
        int count = len - str.length();
        if (str.length() < len) {
            StringBuffer buff = new StringBuffer(10);
            while (count-- > 0) {
                buff.append(" ");
            }
            return buff.append(str).toString();
        }
        return str.substring(str.length() - len, str.length());
    }

    public static String bytesToHex(byte[] arr) {
        if (arr == null) {
            return "null";
        }

        StringBuilder sb = new StringBuilder();
        for (byte aArr : arr) {
            sb.append(toHexChar((aArr >> 4) & 0x0f));
            sb.append(toHexChar(aArr & 0x0f));
            sb.append(" ");
        }
        return sb.toString();
    }

    public static char toHexChar(int i) {
        if ((0 <= i) && (i <= 9))
            return (char) ('0' + i);
        else if ((10 <= i) && (i <= 15))
            return (char) ('A' + i - 10);
        else
            return '-';
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().equals("");
    }

    public static String insertBetweenChars(String str, String c) {
        if (!isBlank(str))
            return str.replaceAll("", c);
        else
            return str;
    }

    public static String insertSeparator(String str, String c) {
        return insertBetweenChars(str, c);
    }


    public static String getFileName(String pathandname) {
        return pathandname.substring(pathandname.lastIndexOf('/'));
    }

    public static String escapeSpecialChars(String str) {
        // The order of the escapes is important.
        return str.replace("/", "//").replace("'", "''").replace("[", "/[")
                .replace("]", "/]").replace("%", "/%").replace("&", "/&")
                .replace("_", "/_").replace("(", "/(").replace(")", "/)");
    }

    /**
     * EditText 输入过滤器
     */
    public static final InputFilter[] getInputFilters() {
        if (sInputFilters == null) {
            InputFilter inputFilter = new InputFilter() {

                // 拒收基本平面以外的字符（如表情），与 HangMarkNoInputFragment.formatCharFilter 相同
                Pattern pattern = Pattern
                        .compile(
                                "[^\\u0000-\\uFFFF]",
                                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

                @Override
                public CharSequence filter(CharSequence source, int start,
                                           int end, Spanned dest, int dstart, int dend) {

                    Matcher matcher = pattern.matcher(source);
                    if (matcher.find()) {
                        return "";
                    }
                    return null;
                }
            };

            sInputFilters = new InputFilter[]{inputFilter};
        }

        return sInputFilters;
    }

    /**
     * 统计字符串中空格的数量
     */
    public static int countSpaces(String content) {
        int count = 0;
        if (!TextUtils.isEmpty(content)) {
            char[] data = content.toCharArray();
            for (int ix = 0; ix < data.length; ix++) {
                if (data[ix] == ' ') {
                    count++;
                }
            }
        }

        return count;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isNullOrEmpty(String str) {
        return isEmpty(str);
    }

    public static boolean isNotNullOrEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 输入的搜索词去掉首尾空白；null 为空串
     */
    public static String toSearchKeyword(String keyword) {
        return keyword == null ? "" : keyword.trim();
    }

}

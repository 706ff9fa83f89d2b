/*
 * Turns announcement parameters into an ordered list of voice tokens, each later used as the name
 * of an audio clip. buildVoiceSequence pulls the first number out of the amount text. It then
 * reads that number either digit by digit, or as a Chinese money amount with yuan, jiao and fen
 * units. For the integer part, toChineseNumeral produces digits mixed with unit characters, and
 * integerToVoices maps those characters to pinyin tokens.
 */
package cn.valririo.www.valririo_pos_android_new.voice;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoneyVoiceHelper {

  private final static char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
  private final static char[] units = {'元', '拾', '佰', '仟', '万', '拾', '佰', '仟', '亿', '拾', '佰', '仟'};

  public static List<String> buildVoiceSequence(AnnounceParams params) {

    List<String> voiceSequence = new ArrayList<>();
    String prefix = params.getPrefix();
    String number = params.getNumber();
    String suffix = params.getSuffix();
    boolean chineseMode = params.isChineseMode();
    // An amount text with no digits yields "", so only the prefix and suffix are spoken.
    number = extractNumber(number);
    if (!TextUtils.isEmpty(prefix)) {
      voiceSequence.add(prefix);
    }
    if (!TextUtils.isEmpty(number)) {
      // Digit mode reads each character, for example "12.5" becomes "1", "2", "dot", "5".
      if (!chineseMode) {
        voiceSequence.addAll(digitsToVoices(number));
      } else {
        voiceSequence.addAll(yuanToVoices(number));
      }

    }
    if (!TextUtils.isEmpty(suffix)) {
      voiceSequence.add(suffix);
    }
    return voiceSequence;
  }

  private static List<String> yuanToVoices(String number) {
    List<String> voiceSequence = new ArrayList<>();
    if (TextUtils.isEmpty(number)) {
      return voiceSequence;
    }
    // For example, "12.05" gives shi, 2, yuan, 0, jiao, 5, fen. Both "12.00" and "12" give shi, 2,
    // yuan, zheng. Only the first two fraction digits get a unit token, and a third digit is added
    // with none.
    if (number.contains(".")) {
      String integerStr = number.split("\\.")[0];
      String decimalStr = number.split("\\.")[1];
      List<String> integerVoiceSequence = integerToVoices(integerStr);
      List<String> decimalVoiceSequence = decimalDigitsToVoices(decimalStr);
      voiceSequence.addAll(integerVoiceSequence);
      voiceSequence.add("yuan");
      if (!decimalVoiceSequence.isEmpty()) {
        for (int i = 0; i < decimalVoiceSequence.size(); i++) {
          voiceSequence.add(decimalVoiceSequence.get(i));
          if (i == 0) {
            voiceSequence.add("jiao");
          }
          if (i == 1) {
            voiceSequence.add("fen");
          }
        }
      } else {
        voiceSequence.add("zheng");
      }
    } else {
      voiceSequence.addAll(integerToVoices(number));
      voiceSequence.add("yuan");
      voiceSequence.add("zheng");
    }

    return voiceSequence;
  }

  private static List<String> decimalDigitsToVoices(String decimalDigits) {
    List<String> decimalVoiceSequence = new ArrayList<>();
    // Only an exact "00" counts as no fraction; "0" or "000" still produce digit tokens.
    if ("00".equals(decimalDigits)) {
      return decimalVoiceSequence;
    }
    char[] chars = decimalDigits.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      decimalVoiceSequence.add(String.valueOf(chars[i]));
    }
    return decimalVoiceSequence;
  }

  private static List<String> digitsToVoices(String number) {

    List<String> voiceSequence = new ArrayList<>();
    if (!TextUtils.isEmpty(number)) {
      int length = number.length();
      for (int i = 0; i < length; i++) {
        if ('.' == number.charAt(i)) {
          voiceSequence.add("dot");
          continue;
        }
        voiceSequence.add(String.valueOf(number.charAt(i)));
      }
    }
    return voiceSequence;
  }

  private static List<String> integerToVoices(String number) {
    List<String> voiceSequence = new ArrayList<>();
    // The integer part holds only digits, but parseInt throws NumberFormatException once it
    // exceeds Integer.MAX_VALUE.
    int num = Integer.parseInt(number);
    String capitalLetterString = toChineseNumeral(num);
    int length = capitalLetterString.length();
    for (int i = 0; i < length; i++) {
      char c = capitalLetterString.charAt(i);
      if (c == '拾') {
        voiceSequence.add("shi");
      } else if (c == '佰') {
        voiceSequence.add("bai");
      } else if (c == '仟') {
        voiceSequence.add("qian");
      } else if (c == '万') {
        voiceSequence.add("wan");
      } else if (c == '亿') {
        voiceSequence.add("yi");
      } else {
        // Digits, including "0", stay single-character tokens.
        voiceSequence.add(String.valueOf(c));
      }
    }
    return voiceSequence;
  }

  /**
   * 阿拉伯数字转中文数字
   */
  public static String toChineseNumeral(int n) {
    // 0 and 10 to 19 are handled directly, for example 15 gives "拾5", which is read shi, 5 with no
    // leading one. Other values are built by the loop and regexes: 105 gives "1佰0拾5元", then
    // "1佰05". 1000 gives "1仟0佰0拾0元", then "1仟000元", then "1仟".
    String s = "";
    if (n == 0) {
      return "0";
    }
    if (n == 10) {
      return "拾";
    }
    if (n > 10 && n < 20) {
      return "拾" + n % 10;
    }
    for (int i = 0; n > 0; i++) {
      s = units[i] + s;
      s = digits[n % 10] + s;
      n = n / 10;
    }
    // A zero before 拾, 佰 or 仟 drops that unit. Zeros before 亿, 万 or 元 are removed while the unit
    // stays. Any run of zeros left collapses to a single "0".
    s = s.replaceAll("0[拾佰仟]", "0").replaceAll("0+亿", "亿").replaceAll("0+万", "万")
        .replaceAll("0+元", "元").replaceAll("0+", "0");
    s = s.replace("元", ""); // 去掉个位的“元”单位
    return s;
  }

  /**
   * Takes the first number containing a decimal point, otherwise the first digit run. For example,
   * "Paid 12.50, change 3" gives "12.50", "12." gives "12" and "1,200" gives "1". Text with no
   * digit gives "".
   */
  public static String extractNumber(String str) {
    // 先匹配带小数点的数字，找不到再匹配整数
    String regex = "(\\d+\\.\\d+)";
    String result = "";
    Pattern pattern = Pattern.compile(regex);
    Matcher matcher = pattern.matcher(str);
    if (matcher.find()) {
      String group = matcher.group(1);
      result = group == null ? "" : group;
    } else {
      String regex1 = "(\\d+)";
      Pattern pattern1 = Pattern.compile(regex1);
      Matcher matcher1 = pattern1.matcher(str);
      if (matcher1.find()) {
        String group = matcher1.group(1);
        result = group == null ? "" : group;
      } else {
        result = "";
      }
    }
    return result;
  }
}

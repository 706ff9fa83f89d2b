/*
 * Parses, formats and rounds numbers, does null-tolerant arithmetic, and generates local uids,
 * order numbers, barcode numbers and random strings. Parsing falls back to zero or a caller
 * default. Rounding and formatting read AppSettings.decimalPlaces on every call. Most public
 * methods are aliases that forward to a few core methods (format, formatAmount, parseDecimal,
 * round, divide, generateUid, generateOrderNo), so a change to a core method changes all its
 * aliases. One static Random feeds every generator. generateUid and nextBarcodeNumber keep their
 * last issued value in AtomicLongs, so their results rise strictly within one process, across
 * threads.
 */
package cn.valririo.www.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import cn.valririo.www.config.AppSettings;

/**
 * 金额、数量的格式化与解析，以及本地 uid、单号的生成
 * <p>
 * 金额按 AppSettings.decimalPlaces 位四舍五入并保留这些位数显示（12.50）；数量、库存、折扣等一般数字
 * 四舍五入到同样的位数后去掉末尾的 0 显示（2、0.5）。解析空串或非数字得到 0。
 */
public class NumberUtil {

    /**
     * Every constant below that is assigned HUNDRED is this same immutable instance, so == holds
     * between them and no caller can change it through another name.
     */
    public static final BigDecimal HUNDRED = new BigDecimal(100);
    public static final BigDecimal ONE_HUNDRED = HUNDRED;
    public static final BigDecimal PERCENT_BASE = HUNDRED;
    public static final BigDecimal percentBase = HUNDRED;
    /** 折扣按百分比存，100 即不打折 */
    public static final BigDecimal DEFAULT_DISCOUNT = HUNDRED;
    public static final BigDecimal NO_DISCOUNT = HUNDRED;
    public static final BigDecimal noDiscount = HUNDRED;
    public static final BigDecimal FULL_DISCOUNT = HUNDRED;
    public static final BigDecimal RATE_DIVISOR = HUNDRED;
    /** 预约折扣按“折”存（8.5 折），乘 10 得百分比 */
    public static final BigDecimal DISCOUNT_MULTIPLIER = BigDecimal.TEN;
    /** 积分抵现比例的缺省值：不抵现 */
    public static final BigDecimal DEFAULT_RATE = BigDecimal.ZERO;

    /** 元与分 */
    public static final BigDecimal centFactor = HUNDRED;
    public static final BigDecimal YUAN_TO_FEN = HUNDRED;

    /** 秤条码：金额 EEEEE 以分计，重量 NNNNN 以克计 */
    public static final BigDecimal AMOUNT_MULTIPLIER = HUNDRED;
    /**
     * QTY_MULTIPLIER is 1000 and is reused by quantityDivisor, weightScale and GRAMS_PER_KG. A
     * five-digit gram field of 01250 divided by it gives 1.25.
     */
    public static final BigDecimal QTY_MULTIPLIER = new BigDecimal(1000);
    /**
     * weightDivisor is 100 while quantityDivisor is 1000, so the two are not interchangeable.
     */
    public static final BigDecimal weightDivisor = HUNDRED;
    public static final BigDecimal quantityDivisor = QTY_MULTIPLIER;
    public static final BigDecimal moneyScale = HUNDRED;
    public static final BigDecimal weightScale = QTY_MULTIPLIER;
    /** 5 位金额（分）最多 999.99，5 位重量（克）最多 99.999 */
    public static final BigDecimal SCALE_AMOUNT_LIMIT = new BigDecimal(1000);
    public static final BigDecimal SCALE_QTY_LIMIT = HUNDRED;

    public static final BigDecimal GRAMS_PER_KG = QTY_MULTIPLIER;
    /**
     * alternateConversionFactor below is this same 500 instance, and conversionFactor is the 1000
     * one.
     */
    public static final BigDecimal GRAMS_PER_JIN = new BigDecimal(500);
    public static final BigDecimal conversionFactor = GRAMS_PER_KG;
    public static final BigDecimal alternateConversionFactor = GRAMS_PER_JIN;

    /**
     * 99999 is the largest five-digit number.
     */
    public static final BigDecimal MAX_QTY = new BigDecimal(99999);
    public static final BigDecimal minQtyThreshold = BigDecimal.ONE;
    public static final BigDecimal soldOutStock = BigDecimal.ZERO;
    public static final BigDecimal FORCED_QTY = BigDecimal.ONE;
    public static final BigDecimal discardQty = BigDecimal.ONE;

    public static final BigDecimal MINUTES_PER_HOUR = new BigDecimal(60);
    public static final BigDecimal MINUTES_OF_HOUR = MINUTES_PER_HOUR;
    /**
     * 24 × 60 = 1440.
     */
    public static final BigDecimal MINUTES_PER_DAY = new BigDecimal(1440);
    public static final BigDecimal MINUTES_OF_DAY = MINUTES_PER_DAY;

    /**
     * Eleven digits with a leading 1. isLegalPhone trims the input before matching.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * java.util.Random is thread-safe, so uids, order numbers, nonces and random strings can all
     * draw from this one instance.
     */
    private static final Random RANDOM = new Random();
    /**
     * These hold the last values handed out. The compareAndSet loops below only ever replace them
     * with larger values.
     */
    private static final AtomicLong LAST_UID = new AtomicLong();
    private static final AtomicLong LAST_BARCODE = new AtomicLong();

    // ---------------------------------------------------------------- 格式化

    private static int moneyScale() {
        // This reads the static setting each time, so a new decimalPlaces value applies to the
        // next call. It is unrelated to the moneyScale constant of the same name.
        return AppSettings.decimalPlaces;
    }

    /**
     * 一般数字：按金额位数四舍五入，去掉末尾的 0；null 为 "0"
     */
    public static String format(BigDecimal value) {
        if (value == null) {
            return "0";
        }
        // With 2 places: 2.500 → 2.50 → "2.5". 100 gives "100" because toPlainString writes out
        // the 1E+2 that stripTrailingZeros produces.
        BigDecimal v = value.setScale(moneyScale(), RoundingMode.HALF_UP);
        // A value that rounds to zero returns "0" directly, so 0.004 and -0.001 both print "0".
        if (v.signum() == 0) {
            return "0";
        }
        return v.stripTrailingZeros().toPlainString();
    }

    public static String format(String value) {
        return format(toBigDecimal(value));
    }

    public static String formatNumber(BigDecimal value) {
        return format(value);
    }

    public static String formatQuantity(BigDecimal value) {
        return format(value);
    }

    public static String formatQty(BigDecimal value) {
        return format(value);
    }

    public static String formatStock(BigDecimal value) {
        return format(value);
    }

    public static String toQuantityString(BigDecimal value) {
        return format(value);
    }

    public static String formatDiscount(BigDecimal value) {
        return format(value);
    }

    public static String decimalToString(BigDecimal value) {
        return format(value);
    }

    public static String bigDecimalToString(BigDecimal value) {
        return format(value);
    }

    public static String decimal2Str(BigDecimal value) {
        return format(value);
    }

    public static String toDecimalString(BigDecimal value) {
        return format(value);
    }

    public static String formatBigDecimal(BigDecimal value) {
        return format(value);
    }

    public static String formatDecimal(BigDecimal value) {
        return format(value);
    }

    /**
     * 带符号：正数前加 "+"
     */
    public static String formatDecimalWithSign(BigDecimal value) {
        String s = format(value);
        // The sign is tested on the unrounded value, so 0.001 gives "+0" with 2 places. Negatives
        // keep the "-" that format already wrote.
        if (value != null && value.signum() > 0) {
            return "+" + s;
        }
        return s;
    }

    /**
     * 金额：按金额位数四舍五入并保留这些位数；null 为 0
     */
    public static String formatAmount(BigDecimal value) {
        if (value == null) {
            value = BigDecimal.ZERO;
        }
        // With 2 places, 12.5 → "12.50" and null → "0.00". toPlainString prints large values
        // without an exponent.
        return value.setScale(moneyScale(), RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatMoney(BigDecimal value) {
        return formatAmount(value);
    }

    public static String formatPrice(BigDecimal value) {
        return formatAmount(value);
    }

    public static String toAmountString(BigDecimal value) {
        return formatAmount(value);
    }

    public static String formatPlain(BigDecimal value) {
        return formatAmount(value);
    }

    /**
     * value 为 null 时返回 defaultValue
     */
    public static String formatOrDefault(BigDecimal value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return format(value);
    }

    public static String formatQuantity(BigDecimal value, String defaultValue, int scale) {
        if (value == null) {
            return defaultValue;
        }
        // The caller's scale replaces decimalPlaces: 1.23456 with scale 3 → "1.235", and 2.000 →
        // "2".
        BigDecimal v = value.setScale(scale, RoundingMode.HALF_UP);
        return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
    }

    public static String formatDecimal(BigDecimal value, String defaultValue, int scale) {
        return formatQuantity(value, defaultValue, scale);
    }

    public static String formatDiscount(BigDecimal value, String defaultValue) {
        return formatOrDefault(value, defaultValue);
    }

    public static String formatPercent(BigDecimal value, String defaultValue) {
        return formatOrDefault(value, defaultValue);
    }

    public static String formatRatio(BigDecimal value, String defaultValue) {
        return formatOrDefault(value, defaultValue);
    }

    // ---------------------------------------------------------------- 存库

    /**
     * 存库用的字符串：不丢精度；null 存为 "0"（TicketDao 读回时用 new BigDecimal，列里必须是数字）
     */
    public static String toDbString(BigDecimal value) {
        // toPlainString writes 1E+3 as "1000", keeping every digit with no exponent.
        return value == null ? "0" : value.toPlainString();
    }

    /**
     * 存库用的字符串：null 仍为 null（读的一方用 NumberUtil.toBigDecimal 或先判空）
     */
    public static String toDbValue(BigDecimal value) {
        return value == null ? null : value.toPlainString();
    }

    public static String toDbDecimal(BigDecimal value) {
        return toDbValue(value);
    }

    // ---------------------------------------------------------------- 解析

    /**
     * 解析数字，去掉空白和千分位逗号；null、空串或非数字为 0
     */
    public static BigDecimal toBigDecimal(String str) {
        return parseDecimal(str, BigDecimal.ZERO);
    }

    public static BigDecimal toBigDecimal(Number number) {
        // Going through toString keeps a Double's short decimal form, so 0.1 stays 0.1. Double NaN
        // or infinity has no decimal form and makes the constructor throw NumberFormatException.
        return number == null ? BigDecimal.ZERO : new BigDecimal(number.toString());
    }

    public static BigDecimal parseDecimal(String str, BigDecimal defaultValue) {
        if (str == null) {
            return defaultValue;
        }
        // Every comma is removed, not only thousands separators: " 1,234.5 " → "1234.5", and "1,2"
        // → 12.
        String s = str.trim().replace(",", "");
        if (s.length() == 0) {
            return defaultValue;
        }
        try {
            // The constructor accepts a sign and exponent notation ("1e3" → 1E+3). Any other text
            // falls to the catch.
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static BigDecimal parseDecimal(String str) {
        return toBigDecimal(str);
    }

    public static BigDecimal parseDecimalOrDefault(String str, BigDecimal defaultValue) {
        return parseDecimal(str, defaultValue);
    }

    public static BigDecimal parse(String str) {
        return toBigDecimal(str);
    }

    public static BigDecimal parse(String str, BigDecimal defaultValue) {
        return parseDecimal(str, defaultValue);
    }

    public static BigDecimal stringToDecimal(String str) {
        return toBigDecimal(str);
    }

    public static BigDecimal stringToBigDecimal(String str) {
        return toBigDecimal(str);
    }

    public static BigDecimal str2Decimal(String str) {
        return toBigDecimal(str);
    }

    public static BigDecimal toDecimal(String str) {
        return toBigDecimal(str);
    }

    public static BigDecimal parseBigDecimal(String str) {
        return toBigDecimal(str);
    }

    public static BigDecimal parseAmount(String str) {
        return toBigDecimal(str);
    }

    public static BigDecimal parseNumber(String str) {
        return toBigDecimal(str);
    }

    public static int toInt(String str) {
        // intValue drops the fraction toward zero ("2.9" → 2, "-2.9" → -2) and keeps only the low
        // 32 bits of a value too large for int.
        return toBigDecimal(str).intValue();
    }

    public static long parseLong(String str) {
        // Same truncation as toInt, with 64 bits.
        return toBigDecimal(str).longValue();
    }

    // ---------------------------------------------------------------- 计算

    public static BigDecimal nullToZero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    public static BigDecimal normalize(BigDecimal value) {
        return nullToZero(value);
    }

    /**
     * 按金额位数四舍五入；null 为 0
     */
    public static BigDecimal round(BigDecimal value) {
        // With 2 places, null → 0.00. HALF_UP rounds ties away from zero: 2.345 → 2.35 and -2.345
        // → -2.35.
        return nullToZero(value).setScale(moneyScale(), RoundingMode.HALF_UP);
    }

    public static BigDecimal normalizeAmount(BigDecimal value) {
        return round(value);
    }

    /**
     * 不四舍五入，只去掉末尾的 0；null 为 "0"
     */
    public static String stripTrailingZeros(BigDecimal value) {
        BigDecimal v = nullToZero(value);
        // Keeps every fractional digit: 1.2300 → "1.23", and 0.00 → "0".
        return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
    }

    public static boolean isZero(BigDecimal value) {
        // null counts as zero, so isNotZero and hasValue return false for null.
        return value == null || value.signum() == 0;
    }

    public static boolean isNotZero(BigDecimal value) {
        return !isZero(value);
    }

    public static boolean hasValue(BigDecimal value) {
        return !isZero(value);
    }

    /**
     * 除法，保留 4 位；除数为 0 或 null 得 0
     */
    public static BigDecimal divide(BigDecimal dividend, BigDecimal divisor) {
        // A null dividend, or a zero or null divisor, returns 0 instead of throwing
        // ArithmeticException.
        if (dividend == null || isZero(divisor)) {
            return BigDecimal.ZERO;
        }
        // Uses a fixed 4 places whatever decimalPlaces is: 1 / 3 → 0.3333 and 2 / 3 → 0.6667.
        return dividend.divide(divisor, 4, RoundingMode.HALF_UP);
    }

    public static BigDecimal safeDivide(BigDecimal dividend, BigDecimal divisor) {
        return divide(dividend, divisor);
    }

    /**
     * 金额按数量均摊，保留金额位数
     */
    public static BigDecimal divideAmount(BigDecimal amount, BigDecimal quantity) {
        if (amount == null || isZero(quantity)) {
            return BigDecimal.ZERO;
        }
        // With 2 places, 10 / 3 → 3.33. Each share is rounded on its own, so shares times quantity
        // need not add back to the amount (3.33 × 3 = 9.99).
        return amount.divide(quantity, moneyScale(), RoundingMode.HALF_UP);
    }

    public static BigDecimal divideByQuantity(BigDecimal amount, BigDecimal quantity) {
        return divideAmount(amount, quantity);
    }

    public static BigDecimal calcSubtotal(BigDecimal price, BigDecimal quantity) {
        // Multiplies exactly, then rounds once: 2.99 × 1.5 = 4.485 → 4.49 with 2 places. A null
        // price or quantity gives 0.
        return nullToZero(price).multiply(nullToZero(quantity)).setScale(moneyScale(), RoundingMode.HALF_UP);
    }

    /**
     * 折扣取绝对值作百分比，null 为不打折
     */
    public static BigDecimal toAbsPercent(BigDecimal discount) {
        // -85 → 85. A discount of 0 stays 0 rather than falling back to 100.
        return discount == null ? DEFAULT_DISCOUNT : discount.abs();
    }

    public static boolean isLegalPhone(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    // ---------------------------------------------------------------- uid 与单号

    /**
     * 本地生成的 uid：毫秒时间 × 10^6 加随机数，单调递增，同一进程内不重复
     */
    public static long generateUid() {
        // At millisecond t the candidate lies between t × 10^6 and t × 10^6 + 999999.
        long candidate = System.currentTimeMillis() * 1000000L + RANDOM.nextInt(1000000);
        while (true) {
            long last = LAST_UID.get();
            // If the candidate does not exceed the last uid, last + 1 is used instead: last 5000
            // with candidate 4000 → 5001.
            long next = candidate > last ? candidate : last + 1;
            // compareAndSet fails if another thread issued a uid in between. The loop then rereads
            // the last value and retries with the same candidate.
            if (LAST_UID.compareAndSet(last, next)) {
                return next;
            }
        }
    }

    public static long nextUid() {
        return generateUid();
    }

    public static long newUid() {
        return generateUid();
    }

    public static long generateId() {
        return generateUid();
    }

    public static long generateSessionUid() {
        return generateUid();
    }

    public static long generateBatchUid() {
        return generateUid();
    }

    /**
     * 单号：yyMMddHHmmssSSS 加 3 位随机数，共 18 位
     */
    public static long generateOrderNo() {
        // SimpleDateFormat is not thread-safe, and a fresh instance per call avoids sharing one.
        // 18 digits fit within the 19-digit range of long.
        String time = new SimpleDateFormat("yyMMddHHmmssSSS", Locale.US).format(new Date());
        // %03d pads the random part, so 7 becomes "007". No state is kept between calls, so
        // numbers from the same millisecond differ only by their random part.
        return Long.parseLong(time + String.format(Locale.US, "%03d", RANDOM.nextInt(1000)));
    }

    public static long nextOrderNo() {
        return generateOrderNo();
    }

    public static long generateTicketNo() {
        return generateOrderNo();
    }

    public static long newSerialNumber() {
        return generateOrderNo();
    }

    public static long newRequestNumber() {
        return generateOrderNo();
    }

    public static long generateNonce() {
        // The remainder lies strictly between -10^10 and 10^10, so Math.abs cannot overflow and
        // the result is 0 to 9999999999.
        return Math.abs(RANDOM.nextLong() % 10000000000L);
    }

    public static String randomString(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Picks uniformly from 62 letters and digits. A length of 0 gives "", and a negative
            // length makes the StringBuilder constructor throw.
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * 自编条码：时间的后 12 位数字，不以 0 开头
     */
    public static long nextBarcodeNumber() {
        // Dividing by 10^6 drops the random part and leaves roughly the millisecond of the uid.
        long uid = generateUid() / 1000000L;
        // Maps the value into 100000000000..999999999999: 1234567890123 % 900000000000 =
        // 334567890123, plus 10^11 gives 434567890123.
        long candidate = 100000000000L + uid % 900000000000L;
        while (true) {
            long last = LAST_BARCODE.get();
            // Same last + 1 rule as generateUid, so barcode numbers keep rising even when two
            // calls fall in one millisecond.
            long next = candidate > last ? candidate : last + 1;
            if (LAST_BARCODE.compareAndSet(last, next)) {
                return next;
            }
        }
    }

    public static long generateRandomBarcode() {
        return nextBarcodeNumber();
    }
}

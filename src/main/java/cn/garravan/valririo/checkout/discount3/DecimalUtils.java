/*
 * Holds helpers for rounding amounts and for comparing BigDecimal and Long values that may be
 * null; two nulls count as equal, and one null against a value counts as unequal.
 */
package cn.garravan.valririo.checkout.discount3;

import java.math.BigDecimal;

/**
 * BigDecimal工具
 */
public class DecimalUtils {


    /**
     * 将数字的小数位保留两位数字，按照ROUND_FLOOR 的方式处理
     */
    public static BigDecimal scaleToTwoPlaces(BigDecimal value) {
        // ROUND_FLOOR rounds toward negative infinity, so 1.239 becomes 1.23 and -1.231 becomes
        // -1.24; null becomes zero.
        if (value == null) {
            return BigDecimal.ZERO;
        }
        return value.setScale(2, BigDecimal.ROUND_FLOOR);
    }

    /**
     * 比较BigDecimal类型的金额是否相等
     */
    public static boolean isEqualAmount(BigDecimal bigDecimal1, BigDecimal bigDecimal2) {
        if (bigDecimal1 == null && bigDecimal2 == null) {
            return true;
        }
        if (bigDecimal1 == null) {
            return bigDecimal2 == null;
        }
        if (bigDecimal2 == null) {
            return bigDecimal1 == null;
        }
        // The comparison goes through double, so scale is ignored and 1.0 equals 1.00, unlike
        // BigDecimal.equals; digits beyond double precision are lost.
        return isEqualDouble(bigDecimal1.doubleValue(), bigDecimal2.doubleValue());
    }

    public static boolean isEqualLong(Long value1, Long value2) {
        if (value1 == null && value2 == null) {
            return true;
        }
        if (value1 == null) {
            return value2 == null;
        }
        if (value2 == null) {
            return value1 == null;
        }
        return isEqualPrimitive(value1.longValue(), value2.longValue());
    }

    public static boolean equals(int a, int b) {
        return a == b;
    }

    private static boolean isEqualDouble(double a, double b) {
        return a == b;
    }

    private static boolean isEqualPrimitive(long a, long b) {
        return a == b;
    }
}

/*
 * Wraps one raw cell value and converts it on request. Every accessor returns null for a null
 * value, and asInteger and asLong return a value of their own boxed type directly. All other
 * values go through toString and parsing.
 */
package cn.garravan.valririo.checkout.table;

import cn.garravan.valririo.checkout.discount3.DateUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;

public class CellValue {
    private Object value;
    public CellValue(Object val) {
        this.value = val;
    }

    public String asString() {
        if (value == null) {
            return null;
        }

        return value.toString();
    }

    public Integer asInteger() {
        if (value == null) {
            return null;
        }

        if (value instanceof Integer) {
            return (Integer) value;
        }

        // A string that is not a whole number, such as "3.5", makes Integer.valueOf throw
        // NumberFormatException; only asDate turns a parse failure into null.
        return Integer.valueOf(asString());
    }

    public Long asLong() {
        if (value == null) {
            return null;
        }

        if (value instanceof Long) {
            return (Long) value;
        }

        return Long.valueOf(asString());
    }

    public BigDecimal asDecimal() {
        if (value == null) {
            return null;
        }

        return new BigDecimal(asString());
    }

    public Date asDate() {
        if (value == null) {
            return null;
        }

        try {
            return DateUtils.parseDate(asString());
        } catch (ParseException e) {
            return null;
        }
    }
}

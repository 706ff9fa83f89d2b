/*
 * Formats and parses dates with fixed patterns, keeping one SimpleDateFormat per thread for each
 * pattern because SimpleDateFormat holds mutable state while it formats and parses. parseDateTime
 * tries the full date-time pattern first and then falls back to parseDate, so both parsers share
 * the date-only formatter.
 */
package cn.garravan.valririo.checkout.discount3;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * Each ThreadLocal builds its formatter lazily, through initialValue, on a thread's first
     * get().
     */
    private static ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    private static ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };
    private static ThreadLocal<SimpleDateFormat> timeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("HH:mm:ss");
        }
    };

    public static String formatDate(Date date) {
        // A null date yields an empty string instead of an exception.
        if (date == null) {
            return "";
        }
        return dateFormat.get().format(date);
    }

    /**
     * A value that holds only a date part fails the date-time pattern and is reparsed as that date
     * at midnight. If both patterns fail, the second ParseException reaches the caller.
     */
    public static Date parseDateTime(String value) throws ParseException {
        try {
            return dateTimeFormat.get().parse(value);
        } catch (ParseException e) {
            return parseDate(value);
        }
    }

    public static Date parseDate(String value) throws ParseException {
        return dateFormat.get().parse(value);
    }
}

/*
 * Converts dates to and from the text form used in sync JSON; Expression and ValueAdapter also
 * call format and parse directly.
 */
package cn.garravan.valririo.sync.query;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 同步中的日期时间：文本 yyyy-MM-dd HH:mm:ss，也接受毫秒数。
 */
public class DateTimeAdapter extends TypeAdapter<Date> {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String format(Date date) {
        // Creates a new SimpleDateFormat on each call, because instances of that class are not
        // safe to share between threads; the output uses the default time zone and drops
        // milliseconds.
        return new SimpleDateFormat(PATTERN, Locale.US).format(date);
    }

    public static Date parse(String text) throws ParseException {
        String t = text.trim();
        // A run of ten or more digits is read as epoch milliseconds, so "1234567890" becomes
        // 1234567890 ms after the epoch, not seconds.
        if (t.matches("-?\\d{10,}")) {
            return new Date(Long.parseLong(t));
        }
        // Ten characters that are not all digits are taken as a date alone, at midnight in the
        // default time zone.
        if (t.length() == 10) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(t);
        }
        // Turning T into a space also accepts ISO-style text, and DateFormat.parse(String) stops
        // once the pattern is matched, so trailing fractional seconds are ignored.
        return new SimpleDateFormat(PATTERN, Locale.US).parse(t.replace('T', ' '));
    }

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(format(value));
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String text = in.nextString();
        try {
            return parse(text);
        } catch (ParseException e) {
            throw new IOException("bad date: " + text, e);
        }
    }
}

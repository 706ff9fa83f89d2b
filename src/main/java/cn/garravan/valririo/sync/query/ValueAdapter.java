/*
 * Reads and writes loosely typed sync values with Gson, recursing into arrays and objects. On
 * reading, each JSON number is kept as its exact text before Long or BigDecimal is chosen; on
 * writing, dates become DateTimeAdapter text.
 */
package cn.garravan.valririo.sync.query;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 同步值的 JSON 读写。整数读成 Long（19 位的 uid 不丢精度），小数读成 BigDecimal，
 * 数组读成 List，其余按 JSON 原样。
 */
public class ValueAdapter extends TypeAdapter<Object> {

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else if (value instanceof Number) {
            // Numbers are written as they are, so a Long uid stays an integer in the JSON.
            out.value((Number) value);
        } else if (value instanceof Boolean) {
            out.value((Boolean) value);
        } else if (value instanceof Date) {
            // Dates go out as text, so reading them back yields a String, not a Date.
            out.value(DateTimeAdapter.format((Date) value));
        } else if (value instanceof Collection) {
            out.beginArray();
            for (Object o : (Collection<?>) value) {
                write(out, o);
            }
            out.endArray();
        } else if (value instanceof Map) {
            out.beginObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                // Keys go through String.valueOf, so a null key is written as "null".
                out.name(String.valueOf(e.getKey()));
                write(out, e.getValue());
            }
            out.endObject();
        } else {
            // Anything else, strings included, is written as its toString text.
            out.value(value.toString());
        }
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case NULL:
                in.nextNull();
                return null;
            case BOOLEAN:
                return in.nextBoolean();
            case NUMBER: {
                // Taking the number as text avoids a round trip through double, which cannot hold
                // every 19-digit value exactly.
                String text = in.nextString();
                // Only digit runs with no point and no exponent try Long: 42 gives Long 42, 1.5
                // and 1e3 give BigDecimal, and 99999999999999999999 overflows long and falls
                // through to BigDecimal.
                if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
                    try {
                        return Long.valueOf(text);
                    } catch (NumberFormatException ignored) {
                        // 超出 long 的整数按小数处理
                    }
                }
                return new BigDecimal(text);
            }
            case BEGIN_ARRAY: {
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(read(in));
                }
                in.endArray();
                return list;
            }
            case BEGIN_OBJECT: {
                Map<String, Object> map = new LinkedHashMap<>();
                in.beginObject();
                while (in.hasNext()) {
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;
            }
            default:
                // Reached by string tokens, whose text nextString returns.
                return in.nextString();
        }
    }
}

/*
 * Carries one field and its value, and turns that value into a typed Java object for SQL binding.
 * getFinalParameter takes the text from getSerializedParameter, reads the simple name of
 * parameterType and parses the text into that type. Where no type or no text is known, it falls
 * back to the raw parameter.
 */
package cn.garravan.valririo.sync.query;

import com.google.gson.annotations.JsonAdapter;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;

/**
 * 赋值表达式：字段与值。服务器送来的值有三种形式：parameter 为 JSON 原值（整数读成 Long），
 * serializedParameter 为值的文本，parameterType 为值的 Java 类型名（如 java.lang.Long）。
 * getFinalParameter 按 parameterType 把文本转成该类型的值。
 */
public class Expression {

    private Field field;
    @JsonAdapter(ValueAdapter.class)
    private Object parameter;
    private String serializedParameter;
    private String parameterType;

    public Expression() {
    }

    public Expression(Field field, Object parameter) {
        this.field = field;
        this.parameter = parameter;
        // Records the value's own class name, so a locally built value converts back to its own
        // type: a Long 7 gets java.lang.Long and later parses back to Long 7.
        if (parameter != null) {
            this.parameterType = parameter.getClass().getName();
        }
    }

    public Field getField() {
        return field;
    }

    public Object getParameter() {
        return parameter;
    }

    /**
     * 值的文本；服务器没有送文本时由 parameter 得出，日期按 yyyy-MM-dd HH:mm:ss。
     */
    public String getSerializedParameter() {
        // Text sent by the server takes precedence over the raw value, and a null parameter with
        // no text gives null.
        if (serializedParameter != null || parameter == null) {
            return serializedParameter;
        }
        if (parameter instanceof Date) {
            return DateTimeAdapter.format((Date) parameter);
        }
        if (parameter instanceof BigDecimal) {
            return ((BigDecimal) parameter).toPlainString();
        }
        return parameter.toString();
    }

    public String getParameterType() {
        return parameterType;
    }

    /**
     * 按 parameterType 转换后的值。没有类型时返回 parameter 本身。
     */
    public Object getFinalParameter() {
        String text = getSerializedParameter();
        if (parameterType == null || text == null) {
            return parameter;
        }
        // Keeps the part after the last dot, so both java.lang.Long and long select the Long case.
        String type = parameterType.substring(parameterType.lastIndexOf('.') + 1);
        switch (type) {
            case "Long":
            case "long":
                // Going through BigDecimal accepts 12.0 as 12 but throws ArithmeticException for
                // 12.5 or for a value outside the long range.
                return Long.valueOf(new BigDecimal(text.trim()).longValueExact());
            case "Integer":
            case "int":
                return Integer.valueOf(new BigDecimal(text.trim()).intValueExact());
            case "Short":
            case "short":
                return Short.valueOf(text.trim());
            case "Byte":
            case "byte":
                return Byte.valueOf(text.trim());
            case "Double":
            case "double":
                return Double.valueOf(text.trim());
            case "Float":
            case "float":
                return Float.valueOf(text.trim());
            case "BigDecimal":
                return new BigDecimal(text.trim());
            case "Boolean":
            case "boolean":
                // "1" or "true" in any casing gives true; everything else, "0" included, gives
                // false.
                return "1".equals(text.trim()) || Boolean.parseBoolean(text.trim());
            case "Date":
            case "Timestamp":
                try {
                    return DateTimeAdapter.parse(text);
                } catch (ParseException e) {
                    throw new IllegalArgumentException("bad date value: " + text, e);
                }
            case "String":
                return text;
            default:
                // Unknown types, such as the java.util.ArrayList used for in conditions, return
                // the raw parameter unchanged.
                return parameter != null ? parameter : text;
        }
    }
}

/*
 * Emptiness checks for raw JSON text and parsed Gson elements. Null, JSON null, an array or object
 * with no members, and a primitive whose string form is "" all count as empty.
 */
package cn.valririo.www.util.json;

import com.google.gson.JsonElement;

/**
 * JSON 文本与节点的判空
 */
public class JsonValidator {

    public static boolean isBlankString(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmptyJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return true;
        }
        if (element.isJsonArray()) {
            return element.getAsJsonArray().size() == 0;
        }
        if (element.isJsonObject()) {
            return element.getAsJsonObject().entrySet().isEmpty();
        }
        // Numbers and booleans have non-empty string forms, so only an empty string primitive
        // returns true.
        return element.isJsonPrimitive() && element.getAsString().length() == 0;
    }
}

/*
 * Parses JSON text with Gson into a list, taken from a top-level array or from an array under a
 * key, or into one object, taken from the root object or from the value under a key. Each call
 * first checks the text with org.json and returns an empty list or null if that fails, then parses
 * it again with JsonParser. A new Gson is built on each call with ObjectDeserializer registered
 * for Object, so fields typed Object become maps, arrays, strings, booleans or numbers.
 */
package cn.valririo.www.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static Gson getInstance() {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        builder.registerTypeAdapter(Object.class, new ObjectDeserializer());
        Gson gson = builder.create();
        return gson;
    }


    public static <T> List<T> parseList(String jsonStr, String key, Class<T> objClass) {
        JsonParser parser = new JsonParser();
        Gson gson = getInstance();
        List<T> list = new ArrayList<T>();
        try {
            // With a blank key the text must be a JSON array, otherwise a JSON object; a failure
            // here returns the empty list before the Gson parse can throw.
            if (JsonValidator.isBlankString(key)) {
                new JSONArray(jsonStr);
            } else {
                new JSONObject(jsonStr);
            }
        } catch (JSONException e) {

            return list;
        }
        JsonElement element = null;
        if (JsonValidator.isBlankString(key) || JsonValidator.isBlankString(jsonStr)) {
            element = parser.parse(jsonStr).getAsJsonArray();
        } else {
            JsonObject rootObj = parser.parse(jsonStr).getAsJsonObject();
            element = rootObj.get(key);
        }
        if (JsonValidator.isEmptyJson(element)) {
            return list;
        }
        // A value under the key that is not an array yields the empty list.
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            // A conversion error ends the loop but keeps the elements already added, so the
            // returned list can be partial.
            try {
                for (int i = 0; i < array.size(); i++) {
                    JsonElement e = array.get(i);
                    T obj = gson.fromJson(e, objClass);
                    list.add(obj);
                }
            } catch (ClassCastException e1) {
                e1.printStackTrace();
            } catch (JsonParseException e2) {
                e2.printStackTrace();
            }

        }
        return list;
    }

    public static <T> T parseObject(String jsonStr, Class<T> objClass) {
        return parseObjectAt(jsonStr, null, objClass);
    }

    /**
     * 得到javabean
     *
     * @return 可为null
     */
    public static <T> T parseObjectAt(String jsonStr, String key,
                                      Class<T> objClass) {
        JsonParser parser = new JsonParser();
        Gson gson = getInstance();
        try {
            new JSONObject(jsonStr);
        } catch (JSONException e) {

            return null;
        }

        JsonElement element = null;
        if (JsonValidator.isBlankString(key)) {
            // With no key, the whole root object is converted.
            element = parser.parse(jsonStr).getAsJsonObject();
        } else {
            JsonObject rootObj = parser.parse(jsonStr).getAsJsonObject();
            element = rootObj.get(key);
        }
        if (JsonValidator.isEmptyJson(element)) {
            return null;
        }
        // Primitive values convert only for String, Integer or Number targets. Integer goes
        // through the string form, so "12" and 12 both give 12, while 12.5 throws
        // NumberFormatException. Other targets, and arrays, fall through to null.
        if (element.isJsonPrimitive()) {
            if (objClass == String.class) {
                return (T) element.getAsString();
            } else if (objClass == Integer.class) {
                return (T) Integer.valueOf(element.getAsString());
            } else if (objClass == Number.class) {
                return (T) element.getAsNumber();
            }
        } else if (element.isJsonObject()) {
            JsonObject obj = element.getAsJsonObject();
            try {
                return gson.fromJson(obj, objClass);
            } catch (ClassCastException e1) {

                return null;
            } catch (JsonParseException e2) {
                System.out.println(e2.getStackTrace().toString());
                return null;
            }
        }
        return null;
    }
}

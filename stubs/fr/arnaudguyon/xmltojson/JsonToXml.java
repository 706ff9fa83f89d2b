// Stand-in for the xmltojson library (fr.arnaudguyon.xmltojson), which is not served: JSON text to XML text.
// An object becomes child elements, an array repeats its element, any other value becomes escaped text.
package fr.arnaudguyon.xmltojson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Walks a JSON object depth-first into XML text with no root element or declaration;
 * {"a":[1,2],"b":null} gives <a>1</a><a>2</a><b></b>, and text that is not a JSON object builds an
 * empty string.
 */
public class JsonToXml {
    private final String xml;

    private JsonToXml(String xml) {
        this.xml = xml;
    }

    @Override
    public String toString() {
        return xml;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void append(StringBuilder out, String name, Object value) throws JSONException {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                append(out, name, array.get(i));
            }
            return;
        }
        out.append('<').append(name).append('>');
        if (value instanceof JSONObject) {
            appendChildren(out, (JSONObject) value);
        } else if (value != null && value != JSONObject.NULL) {
            out.append(escape(String.valueOf(value)));
        }
        out.append("</").append(name).append('>');
    }

    private static void appendChildren(StringBuilder out, JSONObject object) throws JSONException {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            append(out, key, object.get(key));
        }
    }

    public static class Builder {
        private final String json;

        public Builder(String json) {
            this.json = json;
        }

        public JsonToXml build() {
            StringBuilder out = new StringBuilder();
            try {
                appendChildren(out, new JSONObject(json));
            } catch (JSONException e) {
                return new JsonToXml("");
            }
            return new JsonToXml(out.toString());
        }
    }
}

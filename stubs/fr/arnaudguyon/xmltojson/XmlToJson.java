// Stand-in for the xmltojson library (fr.arnaudguyon.xmltojson), which is not served: XML text to JSON text.
// An element with child elements becomes an object (repeated children become an array), an element with only
// text becomes a string; attributes are not kept.
package fr.arnaudguyon.xmltojson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;

public class XmlToJson {
    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    private static void put(JSONObject parent, String name, Object value) throws JSONException {
        if (!parent.has(name)) {
            parent.put(name, value);
            return;
        }
        Object old = parent.get(name);
        JSONArray array;
        if (old instanceof JSONArray) {
            array = (JSONArray) old;
        } else {
            array = new JSONArray();
            array.put(old);
        }
        array.put(value);
        parent.put(name, array);
    }

    /**
     * Reads the element the parser stands on (START_TAG) up to its END_TAG.
     */
    private static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException, JSONException {
        JSONObject children = null;
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                if (children == null) {
                    children = new JSONObject();
                }
                String name = parser.getName();
                put(children, name, readElement(parser));
            } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        // Text inside an element that also has child elements is dropped here, whereas the library
        // keeps such text under a content key.
        return children != null ? children : text.toString().trim();
    }

    public static class Builder {
        private final String xml;

        public Builder(String xml) {
            this.xml = xml;
        }

        public XmlToJson build() {
            JSONObject root = new JSONObject();
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
                parser.setInput(new StringReader(xml));
                int event = parser.getEventType();
                while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                    event = parser.next();
                }
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    put(root, name, readElement(parser));
                }
            } catch (XmlPullParserException | IOException | JSONException e) {
                return new XmlToJson(root);
            }
            return new XmlToJson(root);
        }
    }
}

/*
 * Lazily builds one shared Gson with dates as yyyy-MM-dd HH:mm:ss; synchronization stops
 * concurrent first calls building two.
 */
package cn.valririo.www.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 全应用共用的 Gson
 */
public class JsonUtil {

    private static Gson gson;

    public static synchronized Gson getInstance() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
        }
        return gson;
    }
}

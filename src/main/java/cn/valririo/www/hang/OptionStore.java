/*
 * Wraps one private SharedPreferences file as a static string store. init loads the file, and the
 * getters and remove load it themselves on first use from the application instance.
 */
package cn.valririo.www.hang;

import android.content.Context;
import android.content.SharedPreferences;

import cn.valririo.www.config.PosApplication;

/**
 * 用于存储设置选项
 */
public class OptionStore {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("valririo.options", Context.MODE_PRIVATE);
    }

    /**
     * Unlike the other methods, this one does not load the file itself, so init or a getter must
     * have run first. commit writes synchronously, while remove uses apply, which returns before
     * the write reaches disk.
     */
    public static void putString(String key, String obj) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, obj);
        editor.commit();
    }

    public static String getString(String key) {
        if (prefs == null) {
            init(PosApplication.getInstance());
        }
        return prefs.getString(key, null);
    }

    public static String getStringWithDefault(String key, String defaultValue) {
        if (prefs == null) {
            init(PosApplication.getInstance());
        }
        return prefs.getString(key, defaultValue);
    }

    public static void remove(String key) {
        if (prefs == null) {
            init(PosApplication.getInstance());
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }


}

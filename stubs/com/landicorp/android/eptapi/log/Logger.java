// Stand-in for the Landi eptapi SDK (com.landicorp.android.eptapi), which is not served: the SDK's logger, writing to android.util.Log.
package com.landicorp.android.eptapi.log;

import android.util.Log;

public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public void error(String message) {
        Log.e(tag, message);
    }
}

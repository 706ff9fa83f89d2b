// Stand-in for the Vellerel cashier-pay SDK, which is not served: the SDK's switchable logger, writing to android.util.Log.
package com.vellerel.cashierpaysdk.util;

import android.content.Context;
import android.util.Log;

public class LogUtil {
    private static final String TAG = "CashierPaySDK";
    private static LogUtil instance;
    private static boolean openLog = false;

    public static synchronized LogUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LogUtil();
        }
        return instance;
    }

    public void setOpenLog(boolean open) {
        openLog = open;
    }

    public static void e(String message) {
        if (openLog) {
            Log.e(TAG, message);
        }
    }

    public static void i(String message) {
        if (openLog) {
            Log.i(TAG, message);
        }
    }
}

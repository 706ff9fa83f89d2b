// Stand-in for the Landi eptapi SDK (com.landicorp.android.eptapi), which is not served: keys for device instances, "package/device".
package com.landicorp.android.eptapi.utils;

public class DeviceKeys {
    public static String createKey(String packageName, String deviceName) {
        return packageName + "/" + deviceName;
    }

    public static boolean matchPackageName(String key, String packageName) {
        return key != null && key.startsWith(packageName + "/");
    }
}

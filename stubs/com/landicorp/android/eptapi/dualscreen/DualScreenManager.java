// Stand-in for the Landi eptapi SDK (com.landicorp.android.eptapi), which is not served: the dual-screen manager
// interface with the calls DualScreenProxy implements.
package com.landicorp.android.eptapi.dualscreen;

import android.content.Intent;
import android.os.IBinder;

import java.util.List;

public interface DualScreenManager {
    int startOnSubScreen(String packageName, String className, byte[] data);

    int startActivityOnSubScreen(Intent intent);

    int setSubScreenApp(String packageName);

    int getSubScreenApps(List<String> lstApps);

    int removeSubScreenApp(String packageName);

    int getCurrentMode();

    int getWindowDisplayScreen(IBinder windowToken);

    int getSubScreenTouchable();

    int setSubScreenTouchable(boolean bTouchable);

    int getSubScreenButtonEnable();

    int setSubScreenButtonEnable(boolean bEnable);

    int getSubScreenFocus();

    int setSubScreenFocus(boolean bHaveFocus);

    int getSubScreenBrightness();

    int setSubScreenBrightness(int brightness);

    int getSubScreenKeepScreenOn();

    int setSubScreenKeepScreenOn(boolean bKeep);

    int registerDataListener(String strIdentity, DataListener listener);

    int unregisterDataListener(String strIdentity);

    int sendData(String strIdentity, byte[] data);

    int setMirrorMainScreenByForce(boolean mirror);

    int getMirrorMainScreenByForce();
}

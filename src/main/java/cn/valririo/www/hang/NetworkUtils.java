/*
 * Turns the active connection reported by the system connectivity service into an integer code,
 * reduces that code to a yes/no availability check, opens the system settings screen, and combines
 * availability with the shared device event list. isNetworkAvailable and hasOnlineDevice both
 * build on getNetworkType, so a change to its codes changes both.
 */
package cn.valririo.www.hang;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import cn.valririo.www.config.GlobalState;
import cn.valririo.www.config.PosApplication;
import cn.valririo.www.config2.R;
import cn.valririo.www.otto.DeviceEvent;

public class NetworkUtils {

    /**
     * Returns -1 when the application instance is null and 0 when there is no active network, or
     * when the network is unavailable and not connecting. It returns 1 for available ethernet or
     * Wi-Fi, 2 for any other available type, 3 for ethernet or Wi-Fi that is connecting, and 4 for
     * another type that is connecting.
     */
    public static int getNetworkType() {
        int netType = 0;
        Context context = PosApplication.getInstance();

        if (context == null) {
            netType = -1;
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            // A failure reading the active network is only printed, so networkInfo stays null and
            // the result falls to 0.
            try {
                networkInfo = cm.getActiveNetworkInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (networkInfo == null) {
                netType = 0;
            } else {
                int nType = networkInfo.getType();

                switch (nType) {
                    case ConnectivityManager.TYPE_ETHERNET: {
                        if (!networkInfo.isAvailable()) {
                            NetworkInfo.State state = networkInfo.getState();
                            if (state == NetworkInfo.State.CONNECTING) {
                                netType = 3;
                            } else {
                                netType = 0;
                            }
                        } else {
                            netType = 1;
                        }
                        break;
                    }
                    case ConnectivityManager.TYPE_WIFI: {
                        if (!networkInfo.isAvailable()) {
                            NetworkInfo.State state = networkInfo.getState();
                            if (state == NetworkInfo.State.CONNECTING) {
                                netType = 3;
                            } else {
                                netType = 0;
                            }
                        } else {
                            netType = 1;
                        }
                        break;
                    }
                    // Any type other than ethernet or Wi-Fi lands here and uses codes 2 and 4
                    // instead of 1 and 3.
                    default: {
                        if (!networkInfo.isAvailable()) {
                            NetworkInfo.State state = networkInfo.getState();
                            if (state == NetworkInfo.State.CONNECTING) {
                                netType = 4;
                            } else {
                                netType = 0;
                            }
                        } else {
                            netType = 2;
                        }
                    }
                }
            }
        }
        return netType;
    }

    public static boolean isNetworkAvailable() {
        int netType = getNetworkType();
        // The connecting states (3 and 4) and the -1 no-context code all count as not available.
        return (netType == 1) || (netType == 2);
    }

    public static void openNetworkSettings(Context context) {
        try {
            Intent intent = new Intent();

            // From API level 14 the general settings screen is opened by its action. Older
            // versions target the wireless settings activity by its component name.
            if (Build.VERSION.SDK_INT >= 14) {
                intent = new Intent(Settings.ACTION_SETTINGS);
            } else {
                intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
            }

            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            PosApplication.getInstance().showResToastShort(R.string.set_network_manual);
        }
    }

    /**
     * 网络可用时，是否存在设备为5、类型为1的设备事件
     */
    public static final boolean hasOnlineDevice() {
        // Without a usable network the event list is not scanned and the answer is false. Null
        // entries are skipped, and the first match ends the scan.
        if (isNetworkAvailable()) {
            int size = GlobalState.deviceEvents.size();
            DeviceEvent deviceEvent;

            for (int i = 0; i < size; i++) {
                deviceEvent = GlobalState.deviceEvents.get(i);
                if ((deviceEvent != null) && (deviceEvent.getDevice() == 5) && (deviceEvent.getType() == 1)) {
                    return true;
                }
            }
        }
        return false;
    }
}

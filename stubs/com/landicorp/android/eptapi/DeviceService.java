// Stand-in for the Landi eptapi SDK (com.landicorp.android.eptapi), which is not served: signs the app in to the
// terminal's device service. There is no Landi terminal here, so login reports the service as unavailable.
package com.landicorp.android.eptapi;

import android.content.Context;

import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;

public class DeviceService {
    public static void login(Context context) throws ServiceOccupiedException, ReloginException, UnsupportMultiProcess, RequestException {
        throw new RequestException("Landi device service is not available on this device");
    }
}

// Stand-in for the Landi eptapi SDK (com.landicorp.android.eptapi), which is not served: the channel to the terminal's master service. No such service runs
// here: every request fails with RequestException.
package com.landicorp.android.eptapi.service;

import android.os.Parcel;

import com.landicorp.android.eptapi.exception.RequestException;

public class MasterController {
    private static final MasterController instance = new MasterController();

    public static MasterController getInstance() {
        return instance;
    }

    public String getDefaultAppName() {
        return "default";
    }

    public void request(String packageName, int cmd, Parcel wdata, Parcel rdata) throws RequestException {
        throw new RequestException("Landi master service is not available on this device");
    }
}

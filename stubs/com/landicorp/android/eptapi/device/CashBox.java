// Stand-in for the Landi eptapi SDK (com.landicorp.android.eptapi), which is not served: the terminal's cash drawer. There is no Landi terminal here, so
// openBox reports the drawer as missing (reason 141, "device is not exist or disabled").
package com.landicorp.android.eptapi.device;

import com.landicorp.android.eptapi.exception.RequestException;

public class CashBox {
    private final String deviceName;
    private OnBoxOpenListener listener;

    public CashBox(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setOnBoxOpenListener(OnBoxOpenListener listener) {
        this.listener = listener;
    }

    public void openBox() throws RequestException {
        if (listener != null) {
            listener.onBoxOpenFail(141);
        }
    }

    public interface OnBoxOpenListener {
        void onBoxOpened();

        void onBoxOpenFail(int reason);

        void onCrash();
    }
}

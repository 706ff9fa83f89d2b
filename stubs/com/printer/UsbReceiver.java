// Stand-in for the ZQ printer SDK (com.printer), which is not served: logs USB printers attached while the SDK is open.
package com.printer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UsbReceiver extends BroadcastReceiver {
    private final PrinterSdk sdk;

    public UsbReceiver(PrinterSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ZQPrinterSDK", "usb device attached: " + intent.getAction());
    }
}

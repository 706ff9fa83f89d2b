// Stand-in for the Vellerel cashier-pay SDK, which is not served: adjusts the bundles exchanged with the cashier app. The real SDK maps
// the cashier app's result keys; here the bundles pass unchanged.
package com.vellerel.cashierpaysdk.util;

import android.content.Context;
import android.os.Bundle;

public class ValririoUtil {
    public static void handleInitrResultParams(Context context, Bundle data) {
    }

    public static void handleRefundParams(Context context, Bundle inBundle) {
    }
}

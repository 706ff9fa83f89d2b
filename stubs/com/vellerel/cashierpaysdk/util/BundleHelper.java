// Stand-in for the Vellerel cashier-pay SDK, which is not served: builds the failure bundle handed to OnPayListener.onFailure.
package com.vellerel.cashierpaysdk.util;

import android.os.Bundle;

public class BundleHelper {
    public static Bundle getFaiureBundle(String code, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("o_code", code);
        bundle.putString("o_message", message);
        return bundle;
    }
}

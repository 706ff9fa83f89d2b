// Stand-in for the Landi eptapi SDK (com.landicorp.android.eptapi), which is not served: receives data sent from the
// sub screen.
package com.landicorp.android.eptapi.dualscreen;

public interface DataListener {
    void onReceive(byte[] data);
}

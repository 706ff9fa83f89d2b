// Stand-in for the Landi dual-screen service AIDL callback, which is not served.
package com.android.dualscreen.aidl;

public interface IDataListener {
    void onReceive(byte[] data);
}

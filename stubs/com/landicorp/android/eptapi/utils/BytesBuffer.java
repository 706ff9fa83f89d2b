// Stand-in for the Landi eptapi SDK (com.landicorp.android.eptapi), which is not served: a holder for bytes returned by a device call.
package com.landicorp.android.eptapi.utils;

public class BytesBuffer {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}

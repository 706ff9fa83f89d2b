// Stand-in for the Landi eptapi SDK (com.landicorp.android.eptapi), which is not served: a holder for an int returned by a device call.
package com.landicorp.android.eptapi.utils;

public class IntegerBuffer {
    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}

// Stand-in for the Landi eptapi SDK (com.landicorp.android.eptapi), which is not served: thrown by DeviceService.login.
package com.landicorp.android.eptapi.exception;

public class UnsupportMultiProcess extends RequestException {
    public UnsupportMultiProcess(String message) {
        super(message);
    }
}

// Stand-in for the Landi eptapi SDK (com.landicorp.android.eptapi), which is not served: a failed request to the device service.
package com.landicorp.android.eptapi.exception;

public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }
}

// Stand-in for the ArcSoft face detection SDK (com.arcsoft.facedetection), which is not served: the result code of an engine call.
package com.arcsoft.facedetection;

public class AFD_FSDKError {
    public static final int MOK = 0;
    public static final int MERR_UNKNOWN = 1;
    public static final int MERR_UNSUPPORTED = 3;

    private int code;

    public AFD_FSDKError() {
        this(MOK);
    }

    public AFD_FSDKError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

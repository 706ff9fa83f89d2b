// Stand-in for the ArcSoft face detection SDK (com.arcsoft.facedetection), which is not served: the detection engine. Its native library is not here, so the engine
// cannot start: initialisation and detection answer MERR_UNSUPPORTED and no face is ever found.
package com.arcsoft.facedetection;

import java.util.List;

public class AFD_FSDKEngine {
    public static final int AFD_OPF_0_HIGHER_EXT = 5;

    public AFD_FSDKError AFD_FSDK_InitialFaceEngine(String appId, String sdkKey, int orientPriority, int scale, int maxFaceNum) {
        return new AFD_FSDKError(AFD_FSDKError.MERR_UNSUPPORTED);
    }

    public AFD_FSDKError AFD_FSDK_StillImageFaceDetection(byte[] data, int width, int height, int format, List<AFD_FSDKFace> faces) {
        return new AFD_FSDKError(AFD_FSDKError.MERR_UNSUPPORTED);
    }

    public AFD_FSDKError AFD_FSDK_UninitialFaceEngine() {
        return new AFD_FSDKError(AFD_FSDKError.MOK);
    }
}

// Stand-in for the ArcSoft face detection SDK (com.arcsoft.facedetection), which is not served: one detected face (its rectangle and orientation).
package com.arcsoft.facedetection;

import android.graphics.Rect;

public class AFD_FSDKFace {
    private final Rect rect;
    private final int degree;

    public AFD_FSDKFace(Rect rect, int degree) {
        this.rect = rect;
        this.degree = degree;
    }

    public Rect getRect() {
        return rect;
    }

    public int getDegree() {
        return degree;
    }

    @Override
    public String toString() {
        return "AFD_FSDKFace{" + rect + ", " + degree + "}";
    }
}

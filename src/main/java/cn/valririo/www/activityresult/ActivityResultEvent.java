/*
 * Immutable holder that packs the request code, result code and returned Intent of one
 * onActivityResult call into one object; data may be null.
 */
package cn.valririo.www.activityresult;

import android.content.Intent;

/**
 * onActivityResult 的结果
 */
public class ActivityResultEvent {
    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}

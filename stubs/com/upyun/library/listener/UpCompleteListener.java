// Stand-in for the UpYun Android SDK (com.upyun.library), which no registry serves: only the
// upload-complete callback the app implements. ProductImageUploader does the uploads itself.
package com.upyun.library.listener;

public interface UpCompleteListener {
    void onComplete(boolean isSuccess, String result);
}

/*
 * Stand-in for the PhotoPicker library (me.iwf.photopicker), which is not served by any registry.
 * This is its OnPhotoClickListener under the obfuscated name the app uses.
 */
package me.iwf.photopicker.c;

import android.view.View;

public interface b_2 {
    void b(View view, int position, boolean showCamera);
}

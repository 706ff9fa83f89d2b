/*
 * Stand-in for the PhotoPicker library (me.iwf.photopicker), which is not served by any registry.
 * This is its OnItemCheckListener under the obfuscated name the app uses: asked before a photo's
 * selection is toggled; returning false refuses the toggle.
 */
package me.iwf.photopicker.c;

public interface a_2 {
    boolean a(int position, me.iwf.photopicker.b.a_2 photo, boolean isCheck, int selectedItemCount);
}

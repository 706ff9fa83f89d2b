/*
 * Keeps one shared start/end color pair and paints it onto a TextView whose background is a
 * GradientDrawable; the palette arrays pair start and end colors by index.
 */
package cn.valririo.www.valririo_pos_android_new.activity.comm;

import android.annotation.TargetApi;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

public class GradientColors {

    public static String startColorKey = "hysStartColor";
    public static String endColorKey = "hysEndColor";


    public static int startColor = 0xfffc4366;
    public static int endColor = 0xfffc5046;

    public static int[] startColors = {0xfffc4366, 0xff624130, 0xff45b649, 0xffff9800, 0xff01b093};
    public static int[] endColors = {0xfffc5046, 0xff9c6b50, 0xff76d100, 0xffffb607, 0xff01c68c};

    @TargetApi(16)
    public static void applyGradient(TextView textView) {
        // The background must already be a GradientDrawable, or this cast throws
        // ClassCastException.
        GradientDrawable shape = (GradientDrawable) textView.getBackground();
        shape.setColors(new int[]{startColor, endColor});
    }
}

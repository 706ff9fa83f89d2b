/*
 * Static helpers that check runtime, overlay and write-settings permissions, reporting nothing
 * denied below Android 6.0, and that open the system settings screens for the two special
 * permissions.
 */
package cn.valririo.www.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class PermissionUtils {

    /**
     * Returns true at the first denied permission, and false when no permissions are passed or all
     * are granted.
     */
    public static boolean isAnyPermissionDenied(String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 6.0以下不用处理
            return false;
        }

        for (String permission : permissions) {
            if (isPermissionDenied(permission)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isPermissionDenied(String permission) {
        // -1 is PackageManager.PERMISSION_DENIED; the check uses the application instance, so
        // PosApplication.onCreate must have set it.
        return android.support.v4.content.ContextCompat.checkSelfPermission(PosApplication.getInstance(), permission) == -1;
    }

    public static boolean isOverlayPermissionDenied(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 6.0以下不用处理
            return false;
        }

        return !Settings.canDrawOverlays(context);
    }

    public static void requestOverlayPermission(Activity activity) {
        Intent permission = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        // The screen starts only if some activity can handle the intent; the outcome comes back to
        // onActivityResult with request code 101.
        if (permission.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(permission, 101);
        }

    }

    public static boolean isWriteSettingsDenied(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        return !Settings.System.canWrite(context);
    }

    public static void requestWriteSettings(Activity activity) {
        Intent permission = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        // The outcome comes back to onActivityResult with request code 102.
        activity.startActivityForResult(permission, 102);
    }
}

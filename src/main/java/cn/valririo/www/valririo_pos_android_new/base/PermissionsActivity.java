/*
 * Asks the user for runtime permissions for a calling activity and returns the outcome as the
 * activity result. Callers use launch, which packs a message and the permission names into the
 * intent. Each onResume rechecks the permissions, requests any that are denied, and finishes when
 * none are. The permissionRequested flag decides whether a resume rechecks, so the resume right
 * after a denial leaves the explanation dialog in place.
 */
package cn.valririo.www.valririo_pos_android_new.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import cn.valririo.www.config.PermissionUtils;
import cn.valririo.www.valririo_pos_android_new.aiSelfCheckout.R;

public class PermissionsActivity extends BaseActivity {

    public static void launch(Activity activity, String requestMessage, String...
                              permission) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra("requestMessage", requestMessage);
        intent.putExtra("requestPermission", permission);
        // Callers match the result on request code 12358. A granted set returns RESULT_CANCELED
        // and the quit button returns RESULT_FIRST_USER.
        activity.startActivityForResult(intent, 12358);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without launch there is no permission list, so the activity fails at once instead of
        // resuming with nothing to check.
        if (getIntent() == null || !getIntent().hasExtra("requestPermission")) {
            throw new RuntimeException("PermissionsActivity需要使用静态startActivityForResult方法启动!");
        }
        setContentView(R.layout.activity_permissions);
        // Set true here so the first onResume checks the permissions straight away.
        permissionRequested = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a denial, onRequestPermissionsResult sets the flag false. The resume that follows
        // the system prompt closing only sets it back to true, and the next resume, such as a
        // return from app settings, checks again.
        if (permissionRequested) {
            String[] permissions = getRequestedPermissions();
            if (PermissionUtils.isAnyPermissionDenied(permissions)) {
                requestPermissions(permissions);
            } else {
                cancelAndFinish2();
            }
        } else {
            permissionRequested = true;
        }
    }

    private String[] getRequestedPermissions() {
        return getIntent().getStringArrayExtra("requestPermission");
    }

    private void requestPermissions(String... permissions) {
        // Request code 0 is the code onRequestPermissionsResult checks for.
        ActivityCompat.requestPermissions(this, permissions, 0);
    }

    private void cancelAndFinish2() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other request code is handled like a denial.
        if (requestCode == 0 && allGranted(grantResults)) {
            permissionRequested = true;
            cancelAndFinish2();
        } else {
            permissionRequested = false;
            showPermissionDeniedDialog();
        }
    }

    private boolean allGranted(int[] grantResults) {
        // An empty result array means the request was interrupted, so it does not count as granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the user must choose quit or settings. Going to
        // settings keeps this activity, and its next resume rechecks.
        builder.setCancelable(false);
        builder.setTitle(R.string.request_permission);
        builder.setMessage(getIntent().getStringExtra("requestMessage"));
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_FIRST_USER);
                finish();
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        builder.show();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI opens the details page for this app rather than the general app list.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    private boolean permissionRequested;

}

/*
 * Wraps ContextCompat and ActivityCompat so bridge code can test and request runtime permissions
 * for a given activity.
 */
package cn.mivaro.translator.Utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 运行时权限的检查与申请，结果回到 Activity 的 onRequestPermissionsResult
 */
public class PermissionUtils {

    public static boolean lacksPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true at the first missing permission. An empty array counts as nothing missing.
     */
    public static boolean lacksPermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (lacksPermission(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void reqPermission(Activity activity, String permission, int requestCode) {
        // Wraps the name in a one-element array and reuses the array form.
        reqPermission(activity, new String[]{permission}, requestCode);
    }

    public static void reqPermission(Activity activity, String[] permissions, int requestCode) {
        // Returns at once. The request code is what matches the later result to this call.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}

/*
 * Holds two groups of Android permission names and tests whether a context already holds every
 * permission in a given group. It also tests whether the running system is above API 22, the level
 * from which permissions must be requested at run time.
 */
package app.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionChecker {

    /**
     * Public and mutable; the getter returns this same array, so a change made by a caller is seen
     * by later checks.
     */
    public String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public String[] cameraPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Stops at the first permission that is not granted. An empty array returns true.
     */
    public boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public String[] getCameraPermissions() {
        return cameraPermissions;
    }

    public String[] getStoragePermissions() {
        return storagePermissions;
    }

    public boolean isRuntimePermissionSupported() {
        // LOLLIPOP_MR1 is API 22, so this is true from API 23 (Android 6.0) upward.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }
}

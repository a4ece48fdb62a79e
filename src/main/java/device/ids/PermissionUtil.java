package device.ids;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtil {

    /**
     * Whether IMEI and IMSI may be read: the phone-state permission is granted.
     */
    public static boolean canReadPhoneState(Activity activity) {
        // When no IPC call is under way, checkCallingOrSelfPermission checks the app itself.
        return activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }
}

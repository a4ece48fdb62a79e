package device.ids;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

public class ActivityHelper {

    /**
     * Whether the activity may write to external storage, where the data dir keeps its second copy.
     */
    public static boolean hasStoragePermission(Activity activity) {
        // When no IPC call is under way, checkCallingOrSelfPermission checks the app itself.
        return activity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}

/*
 * Reads the app's own package facts from the PackageManager, turning each into a string and each
 * lookup failure into "".
 */
package device.ids;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's own package: name, version and signing certificate.
 */
public class PackageInfo {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionCode(Context context) {
        try {
            // Concatenating with "" turns the int code into text, so 12 becomes "12".
            return "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            // Concatenation turns a null versionName into the text "null", not "".
            return "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * md5 of the first signing certificate, or "" when the package has none.
     */
    public static String getSignature(Context context) {
        try {
            // GET_SIGNATURES fills info.signatures, and only index 0 is hashed; the broad catch
            // also covers an empty or null array.
            android.content.pm.PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return NetworkUtil.md5(info.signatures[0].toCharsString());
        } catch (Exception e) {
            return "";
        }
    }
}

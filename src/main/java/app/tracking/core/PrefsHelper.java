package app.tracking.core;

import android.content.Context;
import android.content.SharedPreferences;

import dataeye.sdk.core.SdkConfig;

/**
 * Wraps one shared SharedPreferences instance. Whichever init method runs first picks the file,
 * and every later call uses that same file whatever app id it passes.
 */
public class PrefsHelper {
    public static SharedPreferences prefs;

    /**
     * Returns str2 when the preferences can't be opened or reading them throws.
     */
    public static String getString(Context context, String str, String str2) {
        try {
            if (prefs == null) {
                initPrefs(context);
            }
            return prefs != null ? prefs.getString(str, str2) : str2;
        } catch (Exception e) {
            DebugLog.logWithThread("Get SharedPreferences Info , error" + e.getMessage(), e);
            return str2;
        }
    }

    public static String getStringFor(Context context, String str, String str2, String str3) {
        try {
            if (prefs == null) {
                // The str argument only names the file on the first call. Once prefs exists, str
                // is ignored.
                initPrefsFor(context, str);
            }
            return prefs != null ? prefs.getString(str2, str3) : str3;
        } catch (Exception e) {
            DebugLog.logWithThread("Get SharedPreferences Info , error" + e.getMessage(), e);
            return str3;
        }
    }

    /**
     * The file name is built from the SDK app id, as in "dc.tracking.<appId>.preferences".
     * Failures are logged, and prefs is left null.
     */
    public static void initPrefs(Context context) {
        try {
            prefs = context.getApplicationContext().getSharedPreferences(String.format("dc.tracking.%1$s.preferences", SdkConfig.getAppId(context)), Context.MODE_PRIVATE);
        } catch (Exception unused) {
            DebugLog.logMessage("SpManager init failure!");
        }
    }

    /**
     * Unlike initPrefs, this has no try block; any exception reaches the caller's catch.
     */
    public static void initPrefsFor(Context context, String str) {
        prefs = context.getApplicationContext().getSharedPreferences(String.format("dc.tracking.%1$s.preferences", str), Context.MODE_PRIVATE);
    }

    /**
     * Returns true even when prefs could not be opened and nothing was stored. commit writes
     * synchronously and its result is ignored.
     */
    public static boolean putString(Context context, String str, String str2) {
        try {
            if (prefs == null) {
                initPrefs(context);
            }
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString(str, str2);
                edit.commit();
            }
            return true;
        } catch (Exception e) {
            DebugLog.logWithThread("Get SharedPreferences Info , error" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Has the same return rule as putString; false means an exception was thrown.
     */
    public static boolean putStringFor(Context context, String str, String str2, String str3) {
        try {
            if (prefs == null) {
                initPrefsFor(context, str);
            }
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString(str2, str3);
                edit.commit();
            }
            return true;
        } catch (Exception e) {
            DebugLog.logWithThread("Get SharedPreferences Info , error" + e.getMessage(), e);
            return false;
        }
    }
}

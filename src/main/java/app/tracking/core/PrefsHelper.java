/*
 * Reads and writes strings in one SharedPreferences file, held in the static prefs field and
 * opened lazily on first use. The file name embeds an app id. The plain methods take it from
 * SdkConfig and the For methods from their argument, and whichever runs first fixes the file for
 * the rest of the process. Writes use commit, so they wait until the value is saved.
 */
package app.tracking.core;

import android.content.Context;
import android.content.SharedPreferences;

import dataeye.sdk.core.SdkConfig;

public class PrefsHelper {
    public static SharedPreferences prefs;

    /**
     * Returns defValue when the preferences can't be opened or reading them throws.
     */
    public static String getString(Context context, String key, String defValue) {
        try {
            if (prefs == null) {
                initPrefs(context);
            }
            return prefs != null ? prefs.getString(key, defValue) : defValue;
        } catch (Exception e) {
            DebugLog.logWithThread("Get SharedPreferences Info , error" + e.getMessage(), e);
            return defValue;
        }
    }

    public static String getStringFor(Context context, String appId, String key, String defValue) {
        try {
            if (prefs == null) {
                // The appId argument only names the file on the first call. Once prefs exists, appId
                // is ignored.
                initPrefsFor(context, appId);
            }
            return prefs != null ? prefs.getString(key, defValue) : defValue;
        } catch (Exception e) {
            DebugLog.logWithThread("Get SharedPreferences Info , error" + e.getMessage(), e);
            return defValue;
        }
    }

    /**
     * Leaves prefs null on failure, so readers fall back to defValue and writers skip the write.
     */
    public static void initPrefs(Context context) {
        try {
            prefs = context.getApplicationContext().getSharedPreferences(String.format("dc.tracking.%1$s.preferences", SdkConfig.getAppId(context)), Context.MODE_PRIVATE);
        } catch (Exception unused) {
            DebugLog.logMessage("SpManager init failure!");
        }
    }

    /**
     * Unlike initPrefs this does not catch. A failure propagates to getStringFor or putStringFor,
     * which logs it and returns the fallback.
     */
    public static void initPrefsFor(Context context, String appId) {
        prefs = context.getApplicationContext().getSharedPreferences(String.format("dc.tracking.%1$s.preferences", appId), Context.MODE_PRIVATE);
    }

    /**
     * Returns true even when prefs stayed null and nothing was written; false comes only from a
     * thrown exception.
     */
    public static boolean putString(Context context, String key, String value) {
        try {
            if (prefs == null) {
                initPrefs(context);
            }
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString(key, value);
                edit.commit();
            }
            return true;
        } catch (Exception e) {
            DebugLog.logWithThread("Get SharedPreferences Info , error" + e.getMessage(), e);
            return false;
        }
    }

    public static boolean putStringFor(Context context, String appId, String key, String value) {
        try {
            if (prefs == null) {
                initPrefsFor(context, appId);
            }
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString(key, value);
                edit.commit();
            }
            return true;
        } catch (Exception e) {
            DebugLog.logWithThread("Get SharedPreferences Info , error" + e.getMessage(), e);
            return false;
        }
    }
}

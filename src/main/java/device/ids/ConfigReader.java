package device.ids;

import app.tracking.core.PrefsHelper;
import dataeye.sdk.core.SdkCore;

/**
 * Tracking settings kept in the tracking preferences (for example DESelf_Key_Hosts, a JSON array of
 * extra upload hosts).
 */
public class ConfigReader {

    /**
     * defValue when the setting is absent or the SDK has no context yet.
     */
    public static String getString(String key, String defValue) {
        // Until SdkCore has its app context, every key reads as defValue.
        if (SdkCore.getAppContext() == null) {
            return defValue;
        }
        return PrefsHelper.getString(SdkCore.getAppContext(), key, defValue);
    }
}

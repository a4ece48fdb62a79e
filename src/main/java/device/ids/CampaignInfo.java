package device.ids;

import android.content.Context;

import app.tracking.core.PrefsHelper;

/**
 * The ad campaign the app was installed from, kept in the tracking preferences as DC_CAMPAIGN_ID;
 * "" when there is none.
 */
public class CampaignInfo {

    /**
     * Unlike ConfigReader, this takes its context from the caller rather than from SdkCore.
     */
    public static String getCampaignId(Context context) {
        return PrefsHelper.getString(context, "DC_CAMPAIGN_ID", "");
    }
}

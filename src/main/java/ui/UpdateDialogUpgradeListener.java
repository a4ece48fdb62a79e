/*
 * On click, looks up the social plugin's SDK instance by reflection and asks it to open the
 * download URL from the update dialog.
 */
package ui;

import android.view.View;

import java.lang.reflect.Method;

import app.sdk.PrilarelSdk;

import com.prilarel.fvsdkbase.ui.FVUpdateDialog;

public class UpdateDialogUpgradeListener implements View.OnClickListener {
    public final FVUpdateDialog dialog;

    public UpdateDialogUpgradeListener(FVUpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {

            PrilarelSdk sdk = null;
            // Loading the class by name avoids a compile-time link to the plugin; if it is absent,
            // ClassNotFoundException lands in the catch below.
            Class<?> sdkType = Class.forName("app.social.SocialPlugin");
            Method getInstanceMethod = sdkType.getMethod("getSocialInstance");
            // A static method, so invoke takes a null target; the returned object must be a
            // PrilarelSdk or the cast throws.
            sdk = (PrilarelSdk) getInstanceMethod.invoke(null);
            // The dialog is passed on so the download page can open from it.
            sdk.openDownloadUrl(dialog);
        } catch (Exception e) {
            // Every failure, whether lookup, cast or the call itself, is only logged; the click
            // then does nothing visible.
            e.printStackTrace();
        }
    }
}

package ui;

import android.view.View;

import java.lang.reflect.Method;

import app.sdk.SdkBase;

import com.prilarel.fvsdkbase.ui.FVUpdateDialog;

public class UpdateDialogUpgradeListener implements View.OnClickListener {
    public final FVUpdateDialog dialog;

    public UpdateDialogUpgradeListener(FVUpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {

            SdkBase sdk = null;
            // The SDK class is looked up by name at runtime. Any failure, including a failed cast,
            // is only printed, so the click then does nothing.
            Class<?> sdkType = Class.forName("b.c.b.j");
            Method getInstanceMethod = sdkType.getMethod("getInstance");
            sdk = (SdkBase) getInstanceMethod.invoke(null);
            // The dialog is passed on so the update check can act on it.
            sdk.runUpdateCheck(dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

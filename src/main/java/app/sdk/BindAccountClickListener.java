/*
 * Dialog button handler for binding an anonymous account: it keeps the SDK and the login response,
 * then opens the profile page in the popup web view. ProfilePopupCallback is installed as the
 * static popup callback. The login response is posted only when that popup returns, through
 * ProfilePopupCallback reading this listener's fields.
 */
package app.sdk;

import android.content.DialogInterface;
import android.os.Bundle;

import ui.ResultCallback;

import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;

import org.json.JSONObject;

public class BindAccountClickListener implements DialogInterface.OnClickListener {

    public final AccountSdk sdk;
    public final JSONObject json;

    public BindAccountClickListener(AccountSdk sdk, JSONObject obj) {
        this.sdk = sdk;
        this.json = obj;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        ResultCallback cb = new ProfilePopupCallback(this);
        FVPopupWebviewActivity.callback = cb;
        Bundle extras = new Bundle();
        extras.putInt("fragmentCode", 11);
        extras.putString("urlPath", "/account/my_profile");
        extras.putInt("popupSize", 3);

        FVPopupWebviewActivity webview = FVPopupWebviewActivity.getInstance();
        webview.startWithExtras(sdk.activity, extras);
    }
}

package app.sdk;

import android.content.res.Resources;

public class WelcomeBackRunnable implements Runnable {
    public final AccountSdk sdk;
    public final Session session;

    public WelcomeBackRunnable(AccountSdk sdk, Session session) {
        this.sdk = sdk;
        this.session = session;
    }

    @Override
    public void run() {
        // Formats the localized welcome text with the session's login name and shows it through
        // showWelcomeToast.
        Resources res = sdk.activity.getResources();
        String name = session.getUserLoginName();
        String message = String.format(
                res.getString(StringIds.fv_welcome_back), name);
        sdk.showWelcomeToast(message);
    }
}

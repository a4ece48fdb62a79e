/*
 * Runnable that asks the social plugin to log in, reporting the outcome through a LoginCallback.
 */
package app.jsbridge;

import app.social.SocialPlugin;

public class LoginTask implements Runnable {
    public final GameJsBridge owner;

    public LoginTask(GameJsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SocialPlugin.getSocialInstance().login(new LoginCallback(this));
    }
}

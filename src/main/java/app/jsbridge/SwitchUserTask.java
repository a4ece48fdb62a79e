/*
 * Runnable that asks the social plugin to switch accounts and reports back through a
 * SwitchUserCallback.
 */
package app.jsbridge;

import app.social.SocialPlugin;

public class SwitchUserTask implements Runnable {
    public final GameJsBridge owner;

    public SwitchUserTask(GameJsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SocialPlugin.getSocialInstance().switchAccount(new SwitchUserCallback(this));
    }
}

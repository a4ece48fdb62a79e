/*
 * Runnable that starts the social plugin's init, wiring in an init adapter and a result callback
 * that both point back to this task.
 */
package app.jsbridge;

import app.social.SocialPlugin;

public class InitTask implements Runnable {
    public final GameJsBridge owner;

    public InitTask(GameJsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SocialPlugin.getSocialInstance().init(new NativeCallbackAdapter(this), new InitResultCallback(this));
    }
}

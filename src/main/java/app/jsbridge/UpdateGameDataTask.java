/*
 * Runnable that parses JSON text from the page into a map and passes it to the social plugin as
 * role information. Malformed JSON is only printed, and nothing is sent.
 */
package app.jsbridge;

import app.social.SocialPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGameDataTask implements Runnable {
    public final GameJsBridge owner;
    public final String json;

    public UpdateGameDataTask(GameJsBridge owner, String json) {
        this.owner = owner;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            SocialPlugin.getSocialInstance().updateRoleInfo(GameJsBridge.jsonObjectToHashMap(new JSONObject(json)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

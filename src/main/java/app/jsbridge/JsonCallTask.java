package app.jsbridge;

import app.social.SocialPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCallTask implements Runnable {
    public final GameJsBridge owner;
    public final String json;

    public JsonCallTask(GameJsBridge owner, String json) {
        this.owner = owner;
        this.json = json;
    }

    @Override
    public void run() {
        // Malformed JSON is only printed: nothing is submitted and the page is not told.
        try {
            JSONObject jsonObj = new JSONObject(json);
            SocialPlugin.getSocialInstance().updateRoleInfo(GameJsBridge.JsonObject2HashMap(jsonObj));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

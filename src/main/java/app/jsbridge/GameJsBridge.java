/*
 * Exposes methods that page JavaScript calls through a WebView interface and forwards each call as
 * a Runnable posted to the main thread, because WebView invokes JavascriptInterface methods on a
 * background thread. updateGameData and enterShareAndFeed pass their JSON string on to their task,
 * while init, login and switchUser ignore their argument. A static helper flattens a JSONObject
 * into a string map.
 */
package app.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.prilarel.apcc.MainActivity;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 游戏js与app交互的bridge
 *
 */
public class GameJsBridge {

	/**
	 * Static, so every bridge instance shares it; bound to the main looper, so posted tasks run on
	 * the UI thread.
	 */
	public static Handler m_Handler = new Handler(Looper.getMainLooper());

	/**
	 * app
	 */
	public MainActivity mMainActivity = null;

	public GameJsBridge(MainActivity mainActivity) {
		this.mMainActivity = mainActivity;
	}

	@JavascriptInterface
	public void updateGameData(String json) {
		timber.log.Timber.d("updateGameData: %s", json);
		m_Handler.post(new UpdateGameDataTask(this, json));
	}

	@JavascriptInterface
	public void init(String json) {
		m_Handler.post(new InitTask(this));
	}

	@JavascriptInterface
	public void login(String json) {
		m_Handler.post(new LoginTask(this));
	}

	@JavascriptInterface
	public void switchUser(String json) {
		timber.log.Timber.d("switchUser: %s", json);
		m_Handler.post(new SwitchUserTask(this));
	}

	/**
	 * 分享图片，参数json中取imageUrl
	 */
	@JavascriptInterface
	public void enterShareAndFeed(String msg) {
		timber.log.Timber.d("enterShareAndFeed: %s", msg);
		m_Handler.post(new ShareFeedTask(this, msg));
	}

	/**
	 * 将json对象转换为Map
	 */
	public static HashMap<String, String> jsonObjectToHashMap(JSONObject jsonObject) {
		HashMap<String, String> data = new HashMap<String, String>();
		Iterator<String> it = jsonObject.keys();
		while (it.hasNext()) {
			String key = it.next();
			// Values of any JSON type are stored in string form, for example {"a":1} gives the
			// entry a -> "1".
			String value = jsonObject.optString(key, "");
			data.put(key, value);
		}
		return data;
	}

	public static MainActivity getMainActivity(GameJsBridge bridge) {
		return bridge.mMainActivity;
	}
}

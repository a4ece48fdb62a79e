package app.jsbridge;

import com.prilarel.apcc.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class SetTipsTask implements Runnable {

	public final SplashJsBridge bridge;

	public final String tips;

	public SetTipsTask(SplashJsBridge bridge, String tips) {
		this.bridge = bridge;
		this.tips = tips;
	}

	@Override
	public void run() {
		// The page sends its tips as a JSON array of strings; the splash cycles through them.
		// Malformed JSON is only printed and the tips stay as they were.
		try {
			JSONArray array = new JSONArray(tips);
			String[] list = new String[array.length()];
			for (int i = 0; i < list.length; i++) {
				// optString turns null and non-string entries into text, so the list always keeps
				// the array's length.
				list[i] = array.optString(i);
			}
			// The whole list is replaced and never merged with earlier tips.
			MainActivity.mSplashDialog.tips = list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

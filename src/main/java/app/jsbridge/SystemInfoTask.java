/*
 * Collects total device memory, the device model name and the Android release string, then sends
 * them as a JSON string to the page's getSystemInfo callback.
 */
package app.jsbridge;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfoTask implements Runnable {

	public final SplashJsBridge bridge;

	public SystemInfoTask(SplashJsBridge bridge) {
		this.bridge = bridge;
	}

	@Override
	public void run() {
		ActivityManager activityManager = (ActivityManager) this.bridge.mMainActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		// getMemoryInfo fills the passed object in place; totalMem is in bytes.
		activityManager.getMemoryInfo(memoryInfo);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("memory", memoryInfo.totalMem);
			jsonObject.put("deviceModel", com.jaredrummler.android.device.DeviceName.getDeviceName());
			jsonObject.put("osVer", "Android " + Build.VERSION.RELEASE);
			// The reply is sent only when every put succeeds; a JSONException skips the callback
			// entirely.
			this.bridge.mMainActivity.invokeCallback("getSystemInfo", jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Keeps the reporting host: a current host and a list of candidates it can rotate through.
 * loadHostList rebuilds the list from two built-in hosts plus any hosts configured as a JSON
 * array. switchHost moves currentHost to the next entry, wrapping to the first. Reading and
 * writing the persisted choice happen only once the SDK is initialized.
 */
package app.tracking.core;

import android.content.Context;
import android.text.TextUtils;

import dataeye.sdk.core.SdkCore;
import device.ids.ConfigReader;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 管理上报使用的host，可在host列表中轮换
 */

public class HostManager {

	/**
	 * 默认使用主域名
	 */
	public static String currentHost = "primary.tracker.example";
	public static LinkedList hostList = new LinkedList();

	public static String refreshCurrentHost(Context context) {
		if (!SdkCore.initialized) {
			// sdk not init
			currentHost = "primary.tracker.example";
		} else {
			currentHost = PrefsHelper.getString(context,
					"DC_CURRENT_HOST", "primary.tracker.example");
			DebugLog.logMessage("inovke initCurrentHost , current sync host =  "
					+ currentHost);
		}
		return currentHost;
	}

	public static void switchHost() {

		if (TextUtils.isEmpty(currentHost)) {
			// currentHost == null ;
			currentHost = "primary.tracker.example";
			return;
		}

		int hostCount = hostList.size();
		// An empty list cannot rotate, so this call resets to the primary host and fills the list;
		// a later call does the switching.
		if (hostCount == 0) {
			// do not have hosts

			currentHost = "primary.tracker.example";
			loadHostList();
			return;

		} else {

			int curIndex = -1;
			// A current host that is not in the list, such as one restored from preferences, falls
			// back to primary instead of rotating.
			if (hostList.contains(currentHost)) {
				curIndex = hostList.indexOf(currentHost);

			} else {
				// config host change
				currentHost = "primary.tracker.example";
				return;
			}

			int newIndex = curIndex + 1;
			// Example with three hosts: index 1 goes to 2; index 2 gives 3, past the end, so it
			// wraps to 0.
			if (newIndex > hostCount - 1) {
				// use first hosts
				newIndex = 0;
			}
			String newHost = (String) hostList.get(newIndex);

			DebugLog.logMessage("inovke switchSyncHost , switch host from " + currentHost
					+ " to " + newHost);

			currentHost = newHost;

		}

		return;

	}

	/**
	 * 保存当前host
	 * 
	 * @param newHost
	 */

	public static void saveCurrentHost(String newHost) {
		if (SdkCore.initialized) {

			PrefsHelper.putString(SdkCore.getAppContext(),
					"DC_CURRENT_HOST", newHost);
		}
	}

	public static void loadHostList() {

		if (hostList != null) {
			hostList.clear();
		} else {
			hostList = new LinkedList();
		}

		hostList.add("primary.tracker.example");
		hostList.add("backup.tracker.example");

		try {
			String hostsStr = ConfigReader.getString("DESelf_Key_Hosts",
					"");

			DebugLog.logMessage("Hosts:" + hostsStr);

			if (!TextUtils.isEmpty(hostsStr)) {
				JSONArray jsonArray = new JSONArray(hostsStr);

				for (int i = 0; i < jsonArray.length(); i++) {

					String hostStr = jsonArray.getString(i);
					if (!TextUtils.isEmpty(hostStr)) {
						hostList.add(hostStr);
					}
				}
			}
		} catch (JSONException e) {
			// A malformed JSON string stops parsing, but the two built-in hosts and any entries
			// added before the error stay.
			e.printStackTrace();
		}

	}

}

package com.dataeye.tracking.sdk.api;

import android.app.Activity;

import app.tracking.core.BackgroundUploadThread;
import app.tracking.core.TrackingLoop;
import dataeye.sdk.core.SdkCore;

/**
 * The tracking vendor's public facade (not served), written over this project's tracking core:
 * init, and the activity's resume and pause.
 */
public class TrackingAgent {

	/**
	 * Inits tracking for the app id and channel (SdkCore.init). The activity is passed on, so the
	 * crash handler is installed and the phone-state check applies.
	 */
	public static void init(Activity activity, String appId, String channelId) {
		SdkCore.init(activity, appId, channelId);
	}

	/**
	 * On resume: starts the session (a new one after SdkCore.sessionTimeout of inactivity) and the
	 * upload loop.
	 */
	public static void onResume(Activity activity) {
		// Before init, resume does nothing.
		if (!SdkCore.initialized) {
			return;
		}
		SdkCore.startSession();
		TrackingLoop.startLoop();
	}

	/**
	 * On pause: the session's last active time is now, and the background upload stops the loop
	 * and sends what is left.
	 */
	public static void onPause(Activity activity) {
		// Before init, pause does nothing.
		if (!SdkCore.initialized) {
			return;
		}
		SdkCore.refreshActiveTime();
		// A new thread starts on every pause. It gets the application context, so it holds no
		// reference to the paused activity.
		BackgroundUploadThread.create(activity.getApplicationContext()).start();
	}
}

package com.dataeye.tracking.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tracking.receiver.NetworkReceiveTask;

/**
 * Connectivity receiver of the tracking SDK: on a network change it runs NetworkReceiveTask, which
 * uploads the kept tracking data once the network is connected.
 */
public class DCMessageReceiver extends BroadcastReceiver {

	/**
	 * Seconds (NetworkUtil.currentTimeSeconds) of the last upload the task ran; the next one waits
	 * 30 s after it.
	 */
	public static int lastReceiveTime = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Each broadcast starts a new task. The task gets the application context, which outlives
		// this onReceive call.
		new NetworkReceiveTask(this, context.getApplicationContext()).execute();
	}
}

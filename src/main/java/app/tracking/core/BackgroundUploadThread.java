/*
 * After a one-second pause, checks that a context exists, the SDK is initialized and a network is
 * up. If so, it stops the tracking loop and starts an asynchronous upload when the last upload is
 * old enough. Any exception is logged, not rethrown.
 */
package app.tracking.core;

import android.content.Context;

import dataeye.sdk.core.SdkCore;
import device.ids.NetworkUtil;

/**
 * 当退出到后台的时候，调用该线程对象
 */
public class BackgroundUploadThread extends Thread {

	/**
	 * Wraps the constructor; the caller must still call start().
	 */
	public static BackgroundUploadThread create(Context context) {
		return new BackgroundUploadThread(context);
	}

	/**
	 * context
	 */
	public Context context;

	public BackgroundUploadThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {

		try {
			// 等待1秒
			sleep(1000);

			if (context == null) {
				DebugLog.logMessage("Invoke BackgroundUploadThread start, but context is null");
				return;
			}
			if (!SdkCore.initialized) {
				DebugLog.logMessage("Invoke BackgroundUploadThread start, need sdk init first");
				return;
			}

			// Either check is enough; with no network nothing is stopped or uploaded.
			if (NetworkUtil.isNetworkAvailable(context) || NetworkUtil.isWifiConnected(context)) {

				TrackingLoop.stopLoop();

				// getTimeSinceUpload is in ms, so this passes just over 2 ms after the last upload.
				if (SdkCore.getTimeSinceUpload() > 2) {
					TrackingUploader.uploadAsync(context);
				}
			}

		} catch (Exception ex) {

			DebugLog.logWithThread("Invoke BackgroundUploadThread.upload() error ,reason:" + ex.getMessage(), ex);
		}

	}
}

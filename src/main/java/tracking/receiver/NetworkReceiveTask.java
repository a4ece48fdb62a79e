/*
 * Runs off the main thread to upload tracking data when the network is available, throttled by the
 * shared static DCMessageReceiver.lastReceiveTime. It does nothing while offline, uploads only
 * when at least 30 seconds have passed since the last recorded upload, and then stores the new
 * time.
 */
package tracking.receiver;

import android.content.Context;
import android.os.AsyncTask;

import app.tracking.core.DebugLog;
import app.tracking.core.TrackingUploader;
import device.ids.NetworkUtil;

import com.dataeye.tracking.sdk.api.DCMessageReceiver;

public class NetworkReceiveTask extends AsyncTask {
	public final DCMessageReceiver receiver;
	public final Context context;
	
	public NetworkReceiveTask( DCMessageReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public Object doInBackground(Object... params) {
		if (!NetworkUtil.isNetworkConnected(this.context)) {
			return null;
		}
		
		//两次调用的时间间隔至少需要30S
		long timeGap = NetworkUtil.currentTimeSeconds() - DCMessageReceiver.lastReceiveTime;
		if (timeGap >= 30) {
			try {
				TrackingUploader.uploadOnNetworkChange(this.context);
				DebugLog.logMessage("Invoke DCMessageReceiver.receive, reason: network connected，times:"
						+ (NetworkUtil.currentTimeSeconds() - DCMessageReceiver.lastReceiveTime) + "s");
				// The time is stored only after the upload returns, so an upload that throws keeps
				// the old time and the next connected event may retry at once.
				DCMessageReceiver.lastReceiveTime = NetworkUtil.currentTimeSeconds();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return null;
	}
}

/*
 * Sends one request to a URL off the calling thread, and ignores the result.
 */
package dataeye.sdk.core;

import app.tracking.core.HttpSender;

public class RequestThread extends Thread {
	public final String url;

	public RequestThread(String url) {
		super();
		this.url = url;
	}

	@Override
	public void run() {

		HttpSender.send(url);
	}
}

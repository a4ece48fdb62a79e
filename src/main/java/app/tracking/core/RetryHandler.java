package app.tracking.core;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * 上报数据重试策略
 * 
 */
public class RetryHandler implements HttpRequestRetryHandler {

	@Override
	public boolean retryRequest(IOException arg0, int retryTimes, HttpContext arg2) {

		if (retryTimes < 3) {
			return true;
		}
		return false;
	}

}

/*
 * Tells Apache HttpClient to retry any failed request while its execution count is below 3,
 * whatever the exception or context.
 */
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
	public boolean retryRequest(IOException exception, int retryTimes, HttpContext context) {

		if (retryTimes < 3) {
			return true;
		}
		return false;
	}

}

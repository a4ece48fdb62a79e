/*
 * Receives the outcome of sendWithCallback: an error message or the raw response body.
 */
package app.tracking.core;

/**
 * Http请求回调，结果处理
 */
public interface ResponseCallback {

	void onError(String message);

	void onSuccess(String responseResult);
}

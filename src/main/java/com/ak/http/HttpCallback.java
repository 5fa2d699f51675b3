package com.ak.http;

/**
 * Receives the outcome of an HttpTask: onResponse for a 2xx body, onRetry before each repeated
 * attempt, and, when no attempt succeeds, onError or onComplete.
 */
public interface HttpCallback {
	void onError(HttpTask task, Throwable e, String error);

	void onResponse(HttpTask task, int responseCode, byte[] data);

	void onComplete(HttpTask task, int responseCode);

	void onRetry(HttpTask task);
}

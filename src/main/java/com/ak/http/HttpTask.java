/*
 * A Runnable that performs one HTTP exchange with retries and redirects. run takes a connection
 * from the subclass's openConnection, passes it through configure, and checks the status. A 2xx
 * body is read by readResponse, which reports it to the listener. A 301/302/303 rewrites the
 * request URL and loops again. Success returns with no further callback; otherwise onError or
 * onComplete is called once at the end.
 */
package com.ak.http;

import android.text.TextUtils;

import com.ak.file.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * HTTP请求基础
 */
public abstract class HttpTask implements Runnable {
	/**
	 * Limit on followed redirects per run, counted apart from retries.
	 */
	private static final int MAX_REDIRECTS = 20;
	protected HttpRequest request;
	protected HttpCallback listener;
	private HttpURLConnection connection = null;

	public HttpTask(HttpRequest request) {
		this.request = request;
	}

	public final HttpRequest getRequest() {
		return request;
	}

	public final HttpTask setListener(HttpCallback listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Subclasses call this after setting the method and before writing a body; all request
	 * properties are set here.
	 */
	protected HttpURLConnection configure(HttpURLConnection connection) throws IOException {

		connection.setDoInput(request.isDoInput());

		connection.setReadTimeout(request.getReadTimeout());
		connection.setConnectTimeout(request.getConnectTimeout());
		connection.setInstanceFollowRedirects(request.isFollowRedirects());

		if (!TextUtils.isEmpty(request.getUserAgent())) {
			connection.setRequestProperty("User-Agent", request.getUserAgent());
		}
		if (!TextUtils.isEmpty(request.getCookie())) {
			connection.setRequestProperty("Cookie", request.getCookie());
		}
		if (!TextUtils.isEmpty(request.getConnection())) {
			connection.setRequestProperty("Connection", request.getConnection());
		}
		if (!TextUtils.isEmpty(request.getAcceptEncoding())) {
			connection.setRequestProperty("Accept-Encoding", request.getAcceptEncoding());
		}
		if (!TextUtils.isEmpty(request.getContentType())) {
			connection.setRequestProperty("Content-Type", request.getContentType());
		}

		HashMap headers = request.getHeaders();
		Set<String> set = headers.keySet();
		// Custom headers are applied last, so one named like "Cookie" replaces the value set
		// above.
		for (String key : set) {
			connection.setRequestProperty(key, (String) headers.get(key));
		}

		return connection;
	}

	protected byte[] readResponse(HttpURLConnection connection, int responseCode) throws IOException {
		ByteArrayOutputStream response = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];
		int len;
		// May wrap the stream in gzip decoding; getInputStream is reached only for 2xx codes.
		InputStream inputStream = openStream(connection);
		if (inputStream != null) {
			try {
				while ((len = inputStream.read(buffer)) != -1) {
					response.write(buffer, 0, len);
				}
			} finally {
				IoUtils.close(inputStream, response);
			}
		}

		byte[] data = response.toByteArray();
		if (listener != null) {
			// Called even when the body is empty, before run marks success.
			listener.onResponse(this, responseCode, data);
		}
		return data;
	}

	@Override
	public void run() {

		if (TextUtils.isEmpty(request.getThreadName())) {
			Thread.currentThread().setName("ak_http");
		} else {
			Thread.currentThread().setName(request.getThreadName());
		}

		int retry = 0;
		int redirects = 0;
		boolean success;
		int responseCode = -1;
		Throwable error = null;
		do {
			if (retry > 0) {
				try {
					// An interrupt is swallowed, and the next attempt goes ahead.
					Thread.sleep(request.getRetryDelay());
				} catch (InterruptedException e) {
				}
				if (listener != null) {
					listener.onRetry(this);
				}
			}
			success = false;
			try {
				connection = configure(openConnection());
				responseCode = connection.getResponseCode();
				// A non-2xx code that is not followed leaves success false and error null, so
				// onComplete gets that code. Example: a 404 with retryCount 0 makes one attempt,
				// then onComplete(404).
				if (responseCode >= 200 && responseCode < 300) {
					readResponse(connection, responseCode);
					success = true;
				}
				// 重定向不计入重试次数, 最多跟随 MAX_REDIRECTS 次
				if ((responseCode == 302 || responseCode == 301 || responseCode == 303) && redirects++ < MAX_REDIRECTS) {
					// The body is dropped so the redirected request goes out without the original
					// body. continue jumps to the loop test without incrementing retry, so
					// redirect chains are not capped by retryCount; past MAX_REDIRECTS a redirect
					// counts as a failed attempt.
					request.setUrl(connection.getHeaderField("Location"));
					request.setBody(null);
					error = null;
					continue;
				}
				// Clearing the error stops an earlier exception from turning a later non-2xx
				// result into onError.
				error = null;
			} catch (Throwable e) {
				error = e;
			}

			if (success) {
				// Success returns here, so neither onComplete nor onError is called.
				return;
			}

			retry++;
		} while (request.getRetryCount() >= retry);

		// Only the last attempt's exception is reported.
		if (error != null) {
			if (listener != null) {
				listener.onError(this, error, error.toString());
			}
		} else {
			if (listener != null) {
				listener.onComplete(this, responseCode);
			}
		}
	}

	protected abstract HttpURLConnection openConnection() throws IOException;

	protected static InputStream openStream(HttpURLConnection conn) throws IOException {
		InputStream inputStream = conn.getInputStream();
		String encoding = conn.getHeaderField("Content-Encoding");
		// The Content-Encoding check ignores case.
		if (!TextUtils.isEmpty(encoding) && encoding.equalsIgnoreCase("gzip")) {
			inputStream = new GZIPInputStream(inputStream);
		}
		return inputStream;
	}
}

/*
 * A mutable set of settings for one HTTP call, read by HttpTask and its subclasses; setters return
 * this for chaining. Defaults are 15000 ms timeouts, no retry, a 5000 ms retry delay,
 * Accept-Encoding gzip, Connection Keep-Alive and following redirects. HttpTask.run rewrites url
 * and clears body on a redirect, so after a run the object holds the last redirect target.
 */
package com.ak.http;

import com.ak.util.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 网络请求
 */
@SuppressWarnings("rawtypes")
public final class HttpRequest {
	private String url, userAgent, cookie, connection;
	/**
	 * Milliseconds, passed as is to setConnectTimeout and setReadTimeout.
	 */
	private int connectTimeout = 15000, readTimeout = 15000;
	private byte[] body;
	private boolean doInput = true;

	/**
	 * Extra attempts after the first: run loops while retryCount >= retry, so 0 gives one attempt
	 * and 1 gives up to two.
	 */
	private int retryCount = 0;
	private long retryDelay = 5000;

	private String acceptEncoding = "gzip"; // 支持解压响应
	private boolean gzipBody = false; // 支持压缩请求

	private String contentType = "";
	/**
	 * Raw map with no setter; callers add to the returned map, and HttpTask casts each value to
	 * String.
	 */
	private HashMap headers = new HashMap();
	/**
	 * When empty, run names the thread "ak_http".
	 */
	private String threadName = "";
	private boolean followRedirects = true;

	public HttpRequest(String url, String body) {
		this.connection = "Keep-Alive";
		this.url = url;
		if (body != null) {
			try {
				this.body = body.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				Logger.error(e);
			}
		}
	}

	public HttpRequest(String url, byte[] body) {
		this.connection = "Keep-Alive";
		this.url = url;
		// The array is stored as given.
		this.body = body;
	}

	public String getUrl() {
		return url;
	}

	public HttpRequest setUrl(String url) {
		this.url = url;
		return this;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public HttpRequest setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
		return this;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public HttpRequest setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
		return this;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public HttpRequest setUserAgent(String userAgent) {
		this.userAgent = userAgent;
		return this;
	}

	public String getConnection() {
		return connection;
	}

	public String getCookie() {
		return cookie;
	}

	public HttpRequest setCookie(String cookie) {
		this.cookie = cookie;
		return this;
	}

	public byte[] getBody() {
		// A null body comes back as a fresh empty array, so callers test length rather than null.
		return body == null ? new byte[0] : body;
	}

	public HttpRequest setBody(byte[] body) {
		this.body = body;
		return this;
	}

	public boolean isDoInput() {
		return doInput;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public HttpRequest retryOnce() {
		// Sets the count to exactly 1, so repeated calls do not add up.
		this.retryCount = 1;
		return this;
	}

	public long getRetryDelay() {
		return retryDelay;
	}

	public String getAcceptEncoding() {
		return acceptEncoding;
	}

	public boolean isGzipBody() {
		return gzipBody;
	}

	public HttpRequest setGzipBody(boolean gzipBody) {
		this.gzipBody = gzipBody;
		return this;
	}

	public String getContentType() {
		return contentType;
	}

	public HttpRequest setContentType(String contentType) {
		this.contentType = contentType;
		return this;
	}

	public HashMap getHeaders() {
		return headers;
	}

	public String getThreadName() {
		return threadName;
	}

	public HttpRequest setThreadName(String name) {
		this.threadName = name;
		return this;
	}

	public boolean isFollowRedirects() {
		return followRedirects;
	}

	public HttpRequest disableRedirects() {
		this.followRedirects = false;
		return this;
	}
}

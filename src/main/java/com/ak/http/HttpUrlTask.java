/*
 * A GET variant that reports the URL the connection ended up on instead of the body, as UTF-8
 * bytes through onResponse.
 */
package com.ak.http;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUrlTask extends HttpGetTask {

	public HttpUrlTask(HttpRequest request) {
		super(request);
	}

	@Override
	protected final byte[] readResponse(HttpURLConnection connection, int responseCode) throws UnsupportedEncodingException {
		URL url = connection.getURL();
		if (url != null) {
			byte[] data = url.toString().getBytes("UTF-8");
			if (listener != null) {
				listener.onResponse(this, responseCode, data);
			}
		}
		// The URL bytes go only to the listener; the returned array is always empty.
		return new byte[0];
	}
}

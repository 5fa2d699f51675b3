/*
 * A GET task: the request body, when present, is appended to the URL as a query string, and the
 * method is set to GET before the shared setup in HttpTask.
 */
package com.ak.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpGetTask extends HttpTask {

	public HttpGetTask(HttpRequest request) {
		super(request);
	}

	@Override
	protected final HttpURLConnection openConnection() throws IOException {
		URL url = null;
		if (request.getBody() != null && request.getBody().length > 0) {
			url = new URL(request.getUrl() + "?" + new String(request.getBody()));
		} else {
			url = new URL(request.getUrl());
		}
		HttpURLConnection conn;
		if (url.getProtocol().equalsIgnoreCase("HTTPS")) {
			conn = (HttpsURLConnection) url.openConnection();
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		return conn;
	}

	@Override
	protected final HttpURLConnection configure(HttpURLConnection connection) throws IOException {
		connection.setRequestMethod("GET");
		return super.configure(connection);
	}
}

/*
 * A POST task: it opens the URL unchanged, sets POST with chunked streaming, applies the shared
 * headers, then writes the body, gzip-compressed with a Content-Encoding header when isGzipBody is
 * set. The body is sent inside configure, so the request is complete by the time run asks for the
 * response code.
 */
package com.ak.http;

import com.ak.file.IoUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * POST请求
 */
public final class HttpPostTask extends HttpTask {

	public HttpPostTask(HttpRequest request) {
		super(request);
	}

	@Override
	protected final HttpURLConnection openConnection() throws IOException {
		URL url = new URL(request.getUrl());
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
		connection.setRequestMethod("POST");
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		// A chunk length of 0 selects the default chunk size.
		connection.setChunkedStreamingMode(0);
		// Must run before getOutputStream, because request properties cannot be set once the
		// connection is open.
		super.configure(connection);

		if (request.getBody() != null && request.getBody().length > 0) {
			OutputStream outputStream;
			if (request.isGzipBody()) {
				// Set before getOutputStream for the same reason.
				connection.setRequestProperty("Content-Encoding", "gzip");
				outputStream = new GZIPOutputStream(connection.getOutputStream());
			} else {
				outputStream = new BufferedOutputStream(connection.getOutputStream());
			}
			try {
				outputStream.write(request.getBody());
				outputStream.flush();
			} finally {
				IoUtils.close(outputStream);
			}
		}
		return connection;
	}
}

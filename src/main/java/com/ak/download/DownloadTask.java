/*
 * Downloads one URL into a directory on a pool thread, streaming into a ".tmp" sibling and
 * renaming it to the target name only after the whole body is read. Every way out of run,
 * including any Throwable, reports through the Downloader's notifyCompleted or notifyFailed, which
 * also frees the key for new requests.
 */
package com.ak.download;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

final class DownloadTask implements Runnable {

	private Downloader downloader = null;
	private String key = null;
    private String url = null;
    private String directory = null;
    private String fileName = null;
	private DownloadListener listener = null;
	private File targetFile = null;
	private File tempFile = null;
	private InputStream inputStream = null;
	private FileOutputStream outputStream = null;

    public DownloadTask(Downloader downloader, String url, String key, String dir, String name, DownloadListener listener) {
		this.downloader = downloader;
		this.url = url;
        this.key = key;
        this.directory = dir;
        this.fileName = name;
		this.listener = listener;
	}

	@Override
	public final void run() {
		try {
			URL url = new URL(this.url);
			HttpURLConnection connection = null;
			if (url.getProtocol().equalsIgnoreCase("HTTPS")) {
				connection = (HttpsURLConnection) url.openConnection();
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}
			connection.setRequestMethod("GET");
			connection.setInstanceFollowRedirects(true);

			// With no name given, one is built from the URL and response headers; reading the
			// headers opens the connection here.
			if (TextUtils.isEmpty(this.fileName)) {
				this.fileName = Downloader.buildFileName(this.url, connection);
			}

			targetFile = new File(directory + fileName);
			if (!targetFile.getParentFile().exists()) {
				targetFile.getParentFile().mkdirs();
				if (!targetFile.getParentFile().exists()) {
                    downloader.notifyFailed(key, "mkdir fail:" + targetFile.getParentFile().getAbsolutePath(), listener);
					return;
				}
			}
			// A target that already exists is reported as done without reading the response body.
			if (targetFile.exists()) {
                downloader.notifyCompleted(key, targetFile, listener);
				return;
			} else {
				// A temp file left by an earlier run is deleted first so the copy starts from an
				// empty file.
				tempFile = new File(targetFile.getPath() + ".tmp");
				if (tempFile.exists()) {
					tempFile.delete();
				}
				tempFile.createNewFile();
			}

			// download
			inputStream = connection.getInputStream();
			outputStream = new FileOutputStream(tempFile);
			byte[] buffer = new byte[1024];
			int length = 0;
			// Copies in 1 KB chunks until read returns -1 at the end of the stream.
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			outputStream.flush();

			// Another task may have produced the target while this one ran; the temp copy is then
			// deleted.
			if (targetFile.exists()) {
				tempFile.delete();
                downloader.notifyCompleted(key, targetFile, listener);
			} else if (tempFile.renameTo(targetFile)) {
                downloader.notifyCompleted(key, targetFile, listener);
			} else {
                downloader.notifyFailed(key, "rename fail:" + targetFile.getAbsolutePath(), listener);
			}
		} catch (Throwable e) {
			// The partial temp file is removed and the full stack trace becomes the error text.
			if (tempFile != null) {
				tempFile.delete();
			}
			downloader.notifyFailed(key, "exception:" + Log.getStackTraceString(e), listener);
		} finally {
			// Both streams are closed here and an IOException is ignored, so run never throws to
			// the pool thread.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
